/*
 * Hands the print framework a PDF that already exists on disk. Layout reports it as a document
 * named after the file with no page count. Write copies its bytes unchanged into the destination
 * descriptor. The framework calls onLayout, then onWrite, then onFinish, and onFinish runs the
 * caller's callback.
 */
package robin.urenapp;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prints one existing PDF file as it is, and runs onFinished when the print system is done with it.
 */
public class FilePrintAdapter extends PrintDocumentAdapter {
    private final String path;
    private final Runnable onFinished;

    public FilePrintAdapter(Context context, String path, Runnable onFinished) {
        this.path = path;
        this.onFinished = onFinished;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle extras) {
        // A cancelled layout reports cancellation and builds no document info.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(new File(path).getName())
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .build();
        // True marks the content as changed, so the framework goes on to request a write.
        callback.onLayoutFinished(info, true);
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        try (InputStream in = new FileInputStream(path);
             OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
            byte[] buffer = new byte[8192];
            int read;
            // The loop stops at end of file, when read() returns -1.
            while ((read = in.read(buffer)) > 0) {
                // Cancellation is checked once per 8192-byte chunk, after the read and before the
                // write, so output already written stays in place.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    return;
                }
                out.write(buffer, 0, read);
            }
            // The whole file is copied whatever range was asked for, so all pages are reported as
            // written.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (IOException e) {
            // Both streams are already closed when this runs; a missing file also ends up here,
            // because FileNotFoundException is an IOException.
            callback.onWriteFailed(e.getMessage());
        }
    }

    @Override
    public void onFinish() {
        // Runs once the print job ends, whether it was written, cancelled or failed.
        onFinished.run();
    }
}
