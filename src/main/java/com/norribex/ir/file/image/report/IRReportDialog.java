/*
 * Collects image files for a report, asks for an output path through a file dialog, and builds the
 * PDF off the main thread with FilePDF. AddFile queues files and show opens the path dialog; the
 * dialog's text callback or a direct exportPDF call then starts an ExportPDF task. The task sets
 * the header, footer and comments from preferences, adds every queued file and saves. On
 * completion it clears the file list, passes the path or null to the callback, and opens the PDF
 * or shows a failure toast.
 */
package com.norribex.ir.file.image.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.file.image.tools.IrFileInfo;
import com.norribex.ir.file.image.tools.LoadLocalImageUtil;
import com.norribex.ir.file.image.tools.OpenFileIntent;
import com.norribex.ir.file.imagepro.R;
import com.velvonex.file.dialog.FileDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class IRReportDialog {
    /**
     * Holds the latest export task; if one is still running, it is cancelled when a new export
     * starts.
     */
    private ExportPDF expdf;
    private List<IrFileInfo> filelist;
    private FilePDF filepdf;
    private FileDialog filedialog;
    private Context context;
    private PDFDialogCallback callback;
    private View exportLayout;

    public IRReportDialog(Context context) {
        this.context = context;
        filelist = new ArrayList<IrFileInfo>();
        loadUI();
    }


    /**
     * Also proposes the added file's name without its extension as the default output name, so the
     * last added file wins; the name is expected to contain a dot.
     */
    public void AddFile(IrFileInfo finfo) {
        filelist.add(finfo);
        // default file name
        filedialog.setFileName(finfo.getFileName().substring(0, finfo.getFileName().lastIndexOf(".")));
    }

    private void loadUI() {
        filepdf = new FilePDF(context);
        filedialog = new FileDialog(context);
        filedialog.setOnFileDialogCallback(new FileDialog.FileDialogCallback() {

            @Override
            public void onChangeText(String path) {
                // Paths chosen in the dialog export without comments.
                exportPDF(exportLayout,path,null);
            }
        });
    }

    public void show(View view) {
        exportLayout = view;
        // Nothing is shown when no files are queued.
        if (filelist.size() > 0) {
            filedialog.setInitPath(IRPrefsClass.getInstance().getDefaulPath());
            filedialog.show();
        }
    }


    /**
     * Blank paths are ignored. Otherwise ".pdf" is appended when missing, so "report" becomes
     * "report.pdf", and the progress view stays shown until onPostExecute hides it.
     */
    public void exportPDF(View view, String exportpath,String comments) {
        exportLayout = view;
        if (exportpath != null && exportpath.trim().length() > 0) {
            if (!exportpath.endsWith(".pdf")) {
                exportpath = exportpath + ".pdf";
            }
            exportLayout.setVisibility(View.VISIBLE);
            // AsyncTask skips onPostExecute for a cancelled task, so only the new task clears the
            // list and reports back.
            if (expdf != null && expdf.isruning) {
                expdf.cancel(true);
            }
            expdf = new ExportPDF();
            expdf.execute(exportpath,comments);
        }
    }


    public void setOnPDFDialogCallback(PDFDialogCallback callback) {
        this.callback = callback;
    }

    public interface PDFDialogCallback {
        public void onFlag(String ph);
    }

    /**
     * Takes the output path and the comments as its two string parameters, and returns the saved
     * path, or null if creating or saving the PDF failed.
     */
    class ExportPDF extends AsyncTask<String, Void, String> {

        private boolean isruning = true;

        @Override
        protected String doInBackground(String... arg0) {
            isruning = true;
            String exportpath = arg0[0];
            String comments = arg0[1];
            if (filepdf.CreatePDF(exportpath)) {
                String date, head, foot;
                Bitmap mIco = null;
                Bitmap m1 = null;//logo
                // With the left-image switch on, the left logo is the user's icon when it is
                // enabled and set, otherwise the bundled left logo, and the right logo is the
                // launcher icon. With the switch off there is no left logo, so the header shows
                // the date there, and the right logo is the user's icon or the launcher icon.
                if (context.getResources().getBoolean(R.bool.showPdfLeftImage)) {//功能开关
                    if (IRPrefsClass.getInstance().getEnableico() && IRPrefsClass.getInstance().getIcoPath() != null && IRPrefsClass.getInstance().getIcoPath().length() > 0) {
                        m1 = LoadLocalImageUtil.getInstance().LoadImage(IRPrefsClass.getInstance().getIcoPath());
                    } else {
                        m1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.pdf_left_logo);
                    }
                    mIco = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_foreground);//右logo
                } else {//功能开关
                    if (IRPrefsClass.getInstance().getEnableico() && IRPrefsClass.getInstance().getIcoPath() != null && IRPrefsClass.getInstance().getIcoPath().length() > 0) {
                        mIco = LoadLocalImageUtil.getInstance().LoadImage(IRPrefsClass.getInstance().getIcoPath());
                    } else {
                        mIco = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_foreground);
                    }
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                date = sdf.format(new Date());// 时间
                // The header title is the saved header text; without it, one file gives its name
                // without extension plus the report word, and several files give the report word
                // alone.
                if (IRPrefsClass.getInstance().getHeadStr() != null && IRPrefsClass.getInstance().getHeadStr().trim().length() > 0) {
                    head = IRPrefsClass.getInstance().getHeadStr();
                } else {
                    if (filelist.size() == 1) {
                        head = filelist.get(0).getFileName().substring(0,
                                filelist.get(0).getFileName().lastIndexOf("."))
                                + context.getString(R.string.report_report);
                    } else {
                        head = context.getString(R.string.report_report);
                    }
                }
                // The header must be set before files are added, because each finished page draws
                // it.
                filepdf.setHeader(date, head, m1, mIco);
                filepdf.setComments(comments);
                if (IRPrefsClass.getInstance().getFooterStr() != null && IRPrefsClass.getInstance().getFooterStr().trim().length() > 0) {
                    foot = IRPrefsClass.getInstance().getFooterStr();
                } else {
                    foot = context.getString(R.string.report_Explain);
                }
                filepdf.setFooter(foot);
                Iterator<IrFileInfo> i = filelist.iterator();
                while (i.hasNext()) {
                    IrFileInfo inf = i.next();
                    // Each file's bitmap is loaded here and passed along with its path; files are
                    // added in the order they were queued.
                    Bitmap optionsBitmap = LoadLocalImageUtil.getInstance().LoadImage(inf.getFilePath());
                    filepdf.AddImagePath(inf.getFilePath(), optionsBitmap);
                }
                if (filepdf.Save()) {
                    return exportpath;
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(String path) {
            isruning = false;
            // The queue is emptied after every completed export, successful or not, so each new
            // export needs its files added again.
            filelist.clear();
            if (callback != null) {
                callback.onFlag(path);
            }
            // A non-empty path goes to OpenFileIntent.getPdfFileIntent; a null path shows the
            // failure toast instead.
            if (path != null && !path.equals("")) {
                OpenFileIntent.getPdfFileIntent(path, context);
            } else {
                Toast.makeText(context, R.string.report_ExplainInfo_Failure, Toast.LENGTH_SHORT).show();
            }
            exportLayout.setVisibility(View.GONE);
        }

        public boolean IsRuning() {
            return isruning;
        }
    }
}
