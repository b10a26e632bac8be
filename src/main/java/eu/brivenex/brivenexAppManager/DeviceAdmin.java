package eu.brivenex.brivenexAppManager;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin component that JavaUtils.setDeviceAdmin asks the user to activate.
 */
public class DeviceAdmin extends DeviceAdminReceiver {
}
