/*
 * Subclasses FileProvider unchanged, giving the app its own provider class name.
 */
package com.app.flint_pt.devices.omron;

import android.support.v4.content.FileProvider;

public class HichartsFileProvider extends FileProvider {
}
