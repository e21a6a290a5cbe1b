// Stand-in replacement for Luban's OnCompressListener, written for this project from the app's calls
// (MomentPostActivity): onStart(), onSuccess(File), onError(Throwable), all on the main thread.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
