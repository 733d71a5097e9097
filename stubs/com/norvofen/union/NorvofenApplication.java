/*
 * Stand-in for the Norvofen union SDK's Application base class; the SDK's own set-up is not
 * rebuilt, so it adds nothing to Application.
 */
package com.norvofen.union;

import android.app.Application;

public class NorvofenApplication extends Application {
}
