// Stand-in for Google Play services' Drive entry point. The Drive is kept in the folder
// <context.getFilesDir()>/drive of the app's own storage (see DriveStore).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {
    /** The Drive api. */
    public static final Api API = new Api("drive");
    /** Scope for files the app creates. */
    public static final Scope SCOPE_FILE = new Scope("drive.file");
    /** Scope for the app's own folder. */
    public static final Scope SCOPE_APPFOLDER = new Scope("drive.appdata");
    /** The Drive's calls. */
    public static final DriveApi DriveApi = new DriveApi();

    private Drive() {
    }
}
