/*
 * Downloads one item's audio from its music URL into a cache file on a background thread, and
 * posts a callback once enough bytes are on disk to start playback. The constructor prepares the
 * connection and picks the target file; run copies the stream into that file and marks the thread
 * done at the end. Other threads follow progress through isDone, and open the partly written file
 * through getPath or getFd while the copy is still running.
 */
package com.zalralor.mediaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Process;

import com.zalralor.app_1396.R;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.models.DataRow;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;

public class DownloadThread extends Thread {
      
    public static final String TAG = DownloadThread.class.getName();

    public static final String SAVE_DIR = "/livestream";  

    /**
     * Bytes that must be written before the callback is posted; with full 1024-byte reads this
     * happens after the 157th chunk (156 × 1024 = 159744 is short, 157 × 1024 = 160768 is enough).
     */
    public static final int BUFFER_BEFORE_PLAY = 160000;

    private File dir;
    private File file;
    /**
     * Volatile because another thread can set it through done() to stop the copy loop, and can
     * read it through isDone().
     */
    private volatile boolean done = false;
    private boolean notified = false;
    private String fileName;
    private URLConnection connection;
    private long currPos;
    private Runnable callback;
    private Context context;
    private DataRow item;
    private Handler handler;
    private FileInputStream fdStream;

    public DownloadThread(Context mContext, Handler mHandler, DataRow item, Runnable mCallback) {
        super(Strings.build(TAG, "->", "constructor"));
        this.callback = mCallback;
        this.context = mContext;
        this.item = item;
        this.handler = mHandler;
        HttpClient client = HttpClient.get();
        connection = client.makeUrlConnection(
                item.getValue(R.string.K_MUSIC_URL));
        buildFileName();
    }  

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // FileOutputStream truncates the file, so a second download of the same GUID starts from
        // an empty file.
        try (FileOutputStream output = new FileOutputStream(file);
             InputStream is = connection.getInputStream()) {
            byte[] buffer = new byte[1024]; 
            int numRead;   
            // done is tested after each read returns, so a stop request ends the loop without
            // writing the chunk that was just read.
            while ((numRead = is.read(buffer)) != -1 && !done) {  
                output.write(buffer, 0, numRead);
                currPos += numRead;
                // notified limits the callback to one post per thread; the handler runs it on its
                // own thread one second later.
                if (currPos >= BUFFER_BEFORE_PLAY && !notified) {
                    handler.postDelayed(callback, 1000);
                    notified = true;
                }
            }  
            is.close();
            output.close();  
            output.flush();
        } catch (Exception e) {  
            L.e(TAG, "", e);  
        }  

        // Reached after a normal end, a stop request or any exception, so isDone turns true in
        // every case.
        done();
    }

    public void buildFileName() {
        // The same GUID always maps to the same path in the cache directory's livestream folder,
        // which mkdirs creates if it is missing.
        fileName = item.getValue(R.string.K_GUID) + ".mp3";
        dir = new File(context.getCacheDir() + SAVE_DIR);
        dir.mkdirs();
        file = new File(dir.getAbsolutePath(), fileName) ;
    }

    public void done() {
        done = true;
    }

    public boolean isDone() {
        return done;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public FileDescriptor getFd() {
        FileDescriptor fd = null;
        try {
            // Kept open and held here: closing the stream would close the descriptor handed out.
            fdStream = new FileInputStream(file);
            fd = fdStream.getFD();
        } catch (Exception e) {
            L.e(TAG, "", e);
        }
        return fd;
    }

}
