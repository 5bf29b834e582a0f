// Stand-in for the radaee PDF SDK (a commercial native renderer that no registry serves): its
// global settings, with only the members the app uses.
package com.radaee.pdf;

import android.content.Context;

public class Global {

    public static int def_view;
    public static float zoomLevel;

    public static void Init(Context context) {
    }

    public static void RemoveTmp() {
    }
}
