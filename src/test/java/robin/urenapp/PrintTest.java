/*
 * Covers printing from Dart: MainActivity's print channel takes a list of PDF paths and passes a
 * document adapter to the print manager. The shadow print manager keeps that adapter instead of
 * printing. printAndFinish then drives the adapter through start, layout, write and finish, as the
 * print system would. The Dart call is answered only at finish, so the answer arrives after the
 * merged file is fully written.
 */
package robin.urenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import io.flutter.plugin.common.BinaryMessenger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The print channel; the test plays the print system's part on the adapter that MainActivity hands it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintTest.ShadowPrintManager.class)
public class PrintTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Implements(PrintManager.class)
    public static class ShadowPrintManager {
        /**
         * Static, so that printAndFinish can reach the adapter from the most recent print call;
         * each new call replaces it.
         */
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            adapter = documentAdapter;
            // No print job is created, so the caller gets null back from print.
            return null;
        }
    }

    /** Asks Dart's print, then lays out, writes into printed.pdf and finishes as the print system would. */
    static TestData.Answer printAndFinish(BinaryMessenger dart, List<String> paths, File printed) throws IOException {
        TestData.Answer answer = TestData.call(dart, "print", "print", new ArrayList<>(paths));
        PrintDocumentAdapter adapter = ShadowPrintManager.adapter;
        // One-element arrays let the anonymous callbacks hand their results back out.
        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        adapter.onStart();
        // The old attributes are null, as for a first layout; the layout result must name the
        // document alles.pdf.
        adapter.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo documentInfo, boolean changed) {
                info[0] = documentInfo;
            }
        }, null);
        assertEquals("alles.pdf", info[0].getName());
        boolean[] written = new boolean[1];
        // The destination is created or truncated, so no bytes from an earlier run can remain
        // after the written PDF.
        try (ParcelFileDescriptor destination = ParcelFileDescriptor.open(printed,
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE)) {
            adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, destination, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                @Override
                public void onWriteFinished(PageRange[] pages) {
                    written[0] = true;
                }
            });
        }
        assertTrue(written[0]);
        // Writing alone does not answer Dart; only onFinish does, and the next line triggers it.
        assertFalse(answer.answered);
        adapter.onFinish();
        return answer;
    }

    /**
     * Writes a PDF with one page per given width, each page 100 points tall, and returns its
     * absolute path; the distinct widths let the test tell the pages apart after merging.
     */
    private String pdf(String name, float... widths) throws IOException {
        File file = new File(folder.getRoot(), name);
        try (PDDocument document = new PDDocument()) {
            for (float width : widths) {
                document.addPage(new PDPage(new PDRectangle(width, 100)));
            }
            document.save(file);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void mergesTheFilesInOrderAndAnswersWhenPrintingFinishes() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // A missing file sits between two real ones and is skipped, which leaves pages of widths
        // 100, 200 and 300.
        List<String> paths = Arrays.asList(pdf("a.pdf", 100), new File(folder.getRoot(), "missing.pdf").getPath(), pdf("b.pdf", 200, 300));
        File printed = folder.newFile("printed.pdf");

        assertTrue(printAndFinish(dart, paths, printed).answered);

        try (PDDocument document = PDDocument.load(printed)) {
            // Three pages in order, where page n has width 100 * (n + 1).
            assertEquals(3, document.getNumberOfPages());
            for (int page = 0; page < 3; page++) {
                assertEquals(100 * (page + 1), document.getPage(page).getMediaBox().getWidth(), 0.01);
            }
        }
    }

    @Test
    public void aCancelledWriteIsAnsweredAsCancelled() throws IOException {
        CancellationSignal cancelled = new CancellationSignal();
        // The signal is cancelled before onWrite, so the adapter reports onWriteCancelled instead
        // of writing.
        cancelled.cancel();
        boolean[] answered = new boolean[1];
        try (ParcelFileDescriptor destination = ParcelFileDescriptor.open(folder.newFile("printed.pdf"), ParcelFileDescriptor.MODE_READ_WRITE)) {
            // The empty lambda is the finish callback; this test never calls onFinish.
            new FilePrintAdapter(TestData.context(), pdf("a.pdf", 100), () -> { }).onWrite(new PageRange[]{PageRange.ALL_PAGES}, destination,
                    cancelled, new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteCancelled() {
                            answered[0] = true;
                        }
                    });
        }
        assertTrue(answered[0]);
    }
}
