/* Stand-in for the handheld printer's lc_print_sdk (vendor aar, not served): there is no printer, so
 * start() appends the queued lines to print.txt in the app's files dir ("[QR] content", "[BITMAP wxh]",
 * "----" for printLine) and then reports code 0 (done) to the listeners on the main thread. */
package com.example.lc_print_sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrintUtil {
    public interface PrinterBinderListener {
        void onVersion(String version);
        void onPrintCallback(int code);
    }

    private static PrintUtil instance;
    private final List<PrinterBinderListener> listeners = new CopyOnWriteArrayList<>();
    private final List<String> queue = new ArrayList<>();
    private Context context;

    /** The one printer; queued lines and listeners stay with it between calls. */
    public static synchronized PrintUtil getInstance(Context context) {
        if (instance == null) instance = new PrintUtil();
        Context app = context.getApplicationContext();
        instance.context = app != null ? app : context;
        return instance;
    }

    public void setPrintEventListener(PrinterBinderListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removePrintListener(PrinterBinderListener listener) { listeners.remove(listener); }

    public void printText(int size, int align, boolean bold, boolean underline, String text) { queue.add(text); }
    public void printText(String text) { queue.add(text); }
    public void printLine(int lines) { queue.add("----"); }
    public void printQR(int size, int width, String content) { queue.add("[QR] " + content); }
    public void printBitmap(Bitmap bitmap) { queue.add("[BITMAP " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]"); }

    public void start() {
        File file = new File(context.getFilesDir(), "print.txt");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            for (String line : queue) w.write(line + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            queue.clear();
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (PrinterBinderListener l : listeners) l.onPrintCallback(0);
        });
    }
}
