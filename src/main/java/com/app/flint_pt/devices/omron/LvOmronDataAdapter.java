/*
 * Turns each OmronDataBean into a list row showing date, systolic, diastolic, pulse and device
 * type, each behind a coloured label. getView inflates a row once and caches its text views in a
 * ViewHolder stored as the row's tag. On recycled rows it only rebinds the text.
 */
package com.app.flint_pt.devices.omron;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.flint_pt.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class LvOmronDataAdapter extends ArrayAdapter<OmronDataBean> {


    ArrayList<OmronDataBean> omronDataBeans ;
    Activity activity;
    /**
     * The list goes to ArrayAdapter and is also kept here. getView indexes this field, so both
     * must stay the same list.
     */
    public LvOmronDataAdapter(Activity activity, ArrayList<OmronDataBean> omronDataBeans) {
        super(activity, R.layout.lv_omron_data_row, omronDataBeans);
        this.activity = activity;
        this.omronDataBeans = omronDataBeans;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder viewHolder = null;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the row root's layout parameters are not resolved
            // against the ListView.
            row = inflater.inflate(R.layout.lv_omron_data_row, null);

            viewHolder = new ViewHolder();

            viewHolder.tvOmronDataDate = row.findViewById(R.id.tvOmronDataDate);
            viewHolder.tvOmronDataSystolic = row.findViewById(R.id.tvOmronDataSystolic);
            viewHolder.tvOmronDataDiastolic = row.findViewById(R.id.tvOmronDataDiastolic);
            viewHolder.tvOmronDataPulse = row.findViewById(R.id.tvOmronDataPulse);
            viewHolder.tvOmronDataDeviceType = row.findViewById(R.id.tvOmronDataDeviceType);
            viewHolder.rootCell = row.findViewById(R.id.rootCell);

            // The plain tag holds the ViewHolder that the else branch casts back. The keyed tags
            // below store each view again under its own id.
            row.setTag(viewHolder);

            row.setTag(R.id.tvOmronDataDate, viewHolder.tvOmronDataDate);
            row.setTag(R.id.tvOmronDataSystolic, viewHolder.tvOmronDataSystolic);
            row.setTag(R.id.tvOmronDataDiastolic, viewHolder.tvOmronDataDiastolic);
            row.setTag(R.id.tvOmronDataPulse, viewHolder.tvOmronDataPulse);
            row.setTag(R.id.tvOmronDataDeviceType, viewHolder.tvOmronDataDeviceType);
            row.setTag(R.id.rootCell, viewHolder.rootCell);

        } else {
            // Recycled rows reuse the cached views, and every field is set below, so nothing from
            // the previous position shows through.
            viewHolder = (ViewHolder) row.getTag();
        }

        String isoDtString = omronDataBeans.get(position).dateTime;
        try {

            // Expects a local date-time with a literal T and seconds but no zone, parsed in the
            // device's default time zone. It is reformatted as abbreviated month, day, year and
            // 12-hour time with AM/PM. If parsing fails, the raw dateTime string is shown instead.
            SimpleDateFormat isoSDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            java.util.Date dt = isoSDF.parse(omronDataBeans.get(position).dateTime);

            SimpleDateFormat nsdf = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
            isoDtString = nsdf.format(dt);

        } catch (Exception e) {
            e.printStackTrace();
        }

        viewHolder.tvOmronDataDate.setText(Html.fromHtml("<font color='#BF1E2E'>"+"Date : "+"</font>"+isoDtString));
        // Units follow the number in bold, and a null unit from the JSON prints as the word null.
        viewHolder.tvOmronDataSystolic.setText(Html.fromHtml("<font color='#BF1E2E'>"+"Systolic : "+"</font>"+omronDataBeans.get(position).systolic+" <font><b>"+omronDataBeans.get(position).bloodPressureUnits+"</b></font>"));
        viewHolder.tvOmronDataDiastolic.setText(Html.fromHtml("<font color='#BF1E2E'>"+"Diastolic : "+"</font>"+omronDataBeans.get(position).diastolic+" <font><b>"+omronDataBeans.get(position).bloodPressureUnits+"</b></font>"));
        viewHolder.tvOmronDataPulse.setText(Html.fromHtml("<font color='#BF1E2E'>"+"Pulse : "+"</font>"+omronDataBeans.get(position).pulse+" <font><b>"+omronDataBeans.get(position).pulseUnits+"</b></font>"));
        viewHolder.tvOmronDataDeviceType.setText(Html.fromHtml("<font color='#BF1E2E'>"+"Device Type : "+"</font>"+omronDataBeans.get(position).deviceType));

        return row;
    }

    /**
     * Static, so it holds no reference to the adapter. Each inflated row gets one instance.
     */
    static class ViewHolder {

        TextView tvOmronDataDate,tvOmronDataSystolic,tvOmronDataDiastolic,tvOmronDataPulse,tvOmronDataDeviceType;
        LinearLayout rootCell;

    }
}
