/*
 * Runnable that holds one zip download request, its owning JsFileApi and the script callback name.
 * When run, it starts HttpDownloader with a DownloadTaskCallback that reads these fields back.
 */
package app.jsapi;

import com.mitavan.zxjg.h5task.utils.HttpDownloader;

class DownloadTask implements Runnable {

    final JsFileApi owner;
    final String url;
    final String dir;
    final String name;
    final String callback;

    DownloadTask(JsFileApi owner, String url, String dir, String name, String callback) {
        this.owner = owner;
        this.url = url;
        this.dir = dir;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpDownloader.getInstance().download(url, dir,
                name, new DownloadTaskCallback(this));
    }
}
