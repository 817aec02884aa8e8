/*
 * Writes a thermal-image report as an A4 PDF file with iText. CreatePDF opens the document and
 * registers this object as its page-event listener, so onEndPage draws the header table and footer
 * text on every finished page. setHeader and setFooter must run before content is added, because
 * page ends read headertable and mfooterstr; setComments must run before AddImagePath, which reads
 * comments. Each AddImagePath call loads one file through the shared irdata and appends its
 * images, file details, measurement table and comments. Save then closes the document and removes
 * the file if closing fails.
 */
package com.norribex.ir.file.image.report;

import android.content.Context;
import android.graphics.Bitmap;

import com.norribex.ir.edit.view.IRDrawBaseObj;
import com.norribex.ir.edit.view.IRLineObj;
import com.norribex.ir.edit.view.IRPointObj;
import com.norribex.ir.edit.view.IRRectObj;
import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.file.imagepro.R;
import com.norribex.ir.tools.IR_Tools;
import com.norribex.ir.tools.IR_UserData_tools;
import com.ir.file.image.irdata.Base_Irimage_data;
import com.ir.file.image.irdata.IR_User_SaveData;
import com.ir.file.image.irdata.Irimage_data;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.velvonex.Tools.log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * Extends PdfPageEventHelper only to hook page ends; the other two overrides just call through to
 * the base class.
 */
public class FilePDF extends PdfPageEventHelper {
    private Document _document;
    private PdfWriter _pdfWriter;
    private Font font = null;
    private Font Boldfont = null;
    private String mfooterstr = "";
    private String defaulstr = "---";
    /**
     * True until the first AddImagePath call, so the first file starts on the page CreatePDF
     * opened and each later file starts on a new page; CreatePDF resets it.
     */
    private boolean firstAddBmp = true;
    /**
     * Created on first use in AddImagePath and reused for every later file; each load is paired
     * with a CloseImage call at the end of that AddImagePath call.
     */
    private Irimage_data irdata;
    private Context contex;
    private String filepath;
    /**
     * Built by setHeaderinfo and drawn by addHeader at every page end; it stays null until
     * setHeader has run.
     */
    private PdfPTable headertable;
    private String comments;
    /**
     * Output form for save times; str2Date parses the compact yyyyMMddHHmmss form and reprints it
     * with this one.
     */
    private SimpleDateFormat showDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public FilePDF(Context context) {
        contex = context;
    }

    /**
     * Returns false if the output file cannot be opened or the document cannot be started. The
     * fonts are chosen here, so every method that builds text must run after a successful call.
     */
    public boolean CreatePDF(String path) {
        this.filepath = path;
        boolean flag = true;
        try {
            firstAddBmp = true;
            _document = new Document(PageSize.A4, 50, 50, 50, 50);
            _pdfWriter = PdfWriter.getInstance(_document, new FileOutputStream(path));
            // With this object registered, iText calls onEndPage for each page, which puts the
            // header and footer on every page without explicit calls.
            _pdfWriter.setPageEvent(this);
            _document.open();
            // Any language code that does not end in "en" gets a CJK base font (STSong-Light with
            // the UniGB-UCS2-H encoding); English uses plain iText fonts.
            if (!contex.getResources().getConfiguration().locale.getLanguage().endsWith("en")) {
                font = setChineseFont();
                // A font of its own, so the bold style set below leaves font as it is.
                Boldfont = setChineseFont();
            } else {
                font = new Font();
                font.setFamily("STSongStd-Light");
                Boldfont = new Font();
            }
            // Applied after both branches, so a bold variant is set whichever font path was taken.
            Boldfont.setStyle(Font.BOLD);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            flag = false;
        } catch (DocumentException e) {
            e.printStackTrace();
            flag = false;
        }

        return flag;
    }

    /**
     * The header is drawn first, then the footer, both straight onto the page content rather than
     * through the document flow, so they take no space in the body.
     */
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        addHeader();
        AddFooter();
        super.onEndPage(writer, document);
    }

    @Override
    public void onCloseDocument(PdfWriter writer, Document document) {
        super.onCloseDocument(writer, document);
    }

    @Override
    public void onStartPage(PdfWriter writer, Document document) {
        super.onStartPage(writer, document);
    }

    public void setHeader(String data, String head) {
        setHeader(data, head, null, null);
    }

    public void setHeader(String data, String head, Bitmap bmp, Bitmap bmp1) {
        setHeaderinfo(data, head, bmp, bmp1);
    }

    public void setFooter(String foot) {
        this.mfooterstr = foot;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    private void addHeader() {
        // Rows 0 to -1 means all rows. An x of 34 centres the 527-point table on the 595-point A4
        // width ((595 - 527) / 2 = 34), and a y of 830 puts it near the top of the 842-point page,
        // above the 50-point margin.
        headertable.writeSelectedRows(0, -1, 34, 830, _pdfWriter.getDirectContent());
    }

    /**
     * Builds a three-cell header row: the left logo or, if there is none, the date text; the bold
     * title in the middle; and the right logo or an empty cell. Exceptions are printed and leave
     * headertable as it was.
     */
    private void setHeaderinfo(String date, String headstr, Bitmap bmpLeft, Bitmap bmpRight) {
        int logoHeight = 30;// 两边logo高度
        try {
            Image img1 = null, img = null;
            if (bmpRight != null) {
                // Scales each logo to a 30-point height and keeps its aspect ratio; for example, a
                // 200x100 bitmap gives a scale of 0.3 and a 60x30 image.
                double scale = logoHeight * 1.0 / bmpRight.getHeight();
                int Width = (int) (bmpRight.getWidth() * scale);
                img1 = BitmapToImage(bmpRight);
                img1.scaleAbsolute(Width, logoHeight);
            }
            if (bmpLeft != null) {
                double scale = logoHeight * 1.0 / bmpLeft.getHeight();
                int Width = (int) (bmpLeft.getWidth() * scale);
                img = BitmapToImage(bmpLeft);
                img.scaleAbsolute(Width, logoHeight);
            }
            PdfPTable table = new PdfPTable(3);
            table.setTotalWidth(527);
            table.setLockedWidth(true);
            table.getDefaultCell().setFixedHeight(20);
            // Only the bottom border is drawn, which gives a rule under the header row.
            table.getDefaultCell().setBorder(PdfPCell.BOTTOM);
            if (img != null) {
                table.addCell(img);
            } else {
                table.addCell(new Phrase(date, font));
            }
            // Alignment is set on the default cell, so it affects only cells added after this
            // line: the left cell keeps the default alignment, the title is centred and the right
            // cell is right-aligned.
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(new Phrase(headstr, Boldfont));

            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            if (img1 != null) {
                table.addCell(img1);
            } else {
                table.addCell("");
            }
            headertable = table;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the footer text left-aligned at x 50, y 10, with no rotation, on the layer under the
     * page content. It is called from onEndPage and uses mfooterstr as it is at that moment.
     */
    public void AddFooter() {
        Phrase footer = new Phrase(mfooterstr, font);
        PdfContentByte cb = _pdfWriter.getDirectContentUnder();
        ColumnText.showTextAligned(cb, Element.ALIGN_LEFT, footer, 50, 10, 0);
    }

    /**
     * Document errors are printed and the element is dropped, so a failed add does not stop the
     * report.
     */
    private void AddDocument(Element ele) {
        try {
            _document.add(ele);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    private void AddText(String str) {
        AddText(str, Boldfont);
    }

    /**
     * A null font falls back to a plain Phrase in the default font instead of a Paragraph. The
     * one-argument form passes Boldfont and is used for section titles.
     */
    private void AddText(String str, Font font) {
        try {
            _document.add(font != null ? new Paragraph(str, font) : new Phrase(str));
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The path is read by irdata.loadImage, and visbleBmp is a bitmap the caller has already
     * loaded for that file. When loading returns null, only that bitmap is added, with no visible
     * image, file details or comments.
     */
    public void AddImagePath(String path, Bitmap visbleBmp) {
        // Every file after the first starts on a fresh page.
        if (!firstAddBmp) {
            _document.newPage();
        }
        firstAddBmp = false;
        if (irdata == null) {
            irdata = new Irimage_data();
        }
        Base_Irimage_data.Ir_data_obj irobj = irdata.loadImage(path);
        if (irobj != null) {
            Bitmap bmpVis = irobj.getVisibleImage();
            byte[] bytes = irobj.getUserByres();
            // Saved user data decides the layout and supplies the colour value passed to AdToBmp.
            // Files without user data use the colour index stored in the image and get no
            // measurement table.
            if (bytes != null && bytes.length > 0) {
                IR_User_SaveData userdata = IR_UserData_tools.BytesToUserObj(bytes);
                irdata.AdToBmp(userdata.getUserColor());
                int imgMode = userdata.getUserImageType();
                // Image types above 1 put the raw IR image next to the visible one, then add the
                // passed bitmap alone with the fusion caption. Types of 1 or below put the passed
                // bitmap next to the visible image.
                if (imgMode > 1) {
                    addBitmap(irobj.getiRimage(), bmpVis, true);
                    addBitmap(visbleBmp, null, false, contex.getString(R.string.report_fusionimage), "");
                } else {
                    addBitmap(visbleBmp, bmpVis, true);
                }
                // The file details, measurements and comments follow the images in that order.
                addFileInfo(irobj, path);
                addUserData(userdata);
                addComments();
            } else {
                irdata.AdToBmp(irobj.getColorIndex());
                addBitmap(visbleBmp, bmpVis, true);
                addFileInfo(irobj, path);
                addComments();
            }
        } else {
            // For a file that cannot be loaded, the passed bitmap goes in with only the IR image
            // caption.
            addBitmap(visbleBmp, null, false);
        }
        // CloseImage is called on every path, including when loading returned null.
        irdata.CloseImage();
    }

    private void addComments() {
        // Null or empty comments add nothing, not even the section title.
        if (comments != null && comments.length() > 0) {
            AddText(contex.getString(R.string.exportComments) + ":");
            AddText(comments, font);
        }
    }

    /**
     * Returns the input unchanged when it does not parse in the compact yyyyMMddHHmmss form, so a
     * malformed save time is still printed as stored.
     */
    private String str2Date(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date1 = new Date();
        try {
            date1 = format.parse(date);
            date = showDateFormat.format(date1);
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Builds a two-column label/value table of file name, save time, an optional flag row,
     * emissivity, and the global maximum and minimum temperatures.
     */
    private void addFileInfo(Base_Irimage_data.Ir_data_obj irobj, String path) {
        AddText(contex.getString(R.string.report_irinfo));// Add File
        // infomation
        PdfPTable table = new PdfPTable(2);
        table.setTotalWidth(527);
        table.setLockedWidth(true);
        table.setSpacingBefore(10.0f);
        table.getDefaultCell().setPadding(5);
        table.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(new PdfPCell(new Phrase(contex.getString(R.string.report_Filename), Boldfont)));
        table.addCell(new PdfPCell(new Phrase(irobj.getFileName(), font)));
        table.addCell(new PdfPCell(new Phrase(contex.getString(R.string.report_iamgesavetime), Boldfont)));
        table.addCell(new PdfPCell(new Phrase(str2Date(irobj.getSave_Time()), font)));
        String[] iritem = contex.getResources().getStringArray(R.array.IRInfoItem_ir);
        // The flag row takes its label from the second entry of the IRInfoItem_ir array; with
        // fewer than two entries the row is left out.
        if (iritem != null && iritem.length > 1) {
            table.addCell(new PdfPCell(new Phrase(iritem[1] + ":", Boldfont)));
            table.addCell(new PdfPCell(new Phrase(irobj.getFlag(), font)));
        }
        table.addCell(new PdfPCell(new Phrase(contex.getString(R.string.report_emiss), Boldfont)));
        // Emissivity is stored in hundredths, so a stored 95 prints as 0.95.
        table.addCell(new PdfPCell(new Phrase(irobj.getIrHeader().Emiss.get() / 100.0 + "", font)));
        table.addCell(new PdfPCell(new Phrase(contex.getString(R.string.report_maxvalue), Boldfont)));
        // Temperatures are formatted with the user's unit setting and this file's temperature
        // range.
        String maxtempstr = IR_Tools.tempToString(irdata.getGlobalMaxTemp(),
                IRPrefsClass.getInstance().getTempUnit(), irobj.getIrHeader().Temp_Range.get());
        log.e(irdata.getGlobalMaxTemp() + "报表最大值：" + maxtempstr);
        table.addCell(new PdfPCell(new Phrase(maxtempstr, font)));
        table.addCell(new PdfPCell(new Phrase(contex.getString(R.string.report_minvale), Boldfont)));
        table.addCell(new PdfPCell(new Phrase(IR_Tools.tempToString(irdata.getGlobalMinTemp(),
                IRPrefsClass.getInstance().getTempUnit(), irobj.getIrHeader().Temp_Range.get()), font)));
        AddDocument(table);
    }

    /**
     * Builds a three-column table of named measurement objects, with columns for name, statistic
     * type and temperature.
     */
    private void addUserData(IR_User_SaveData userdata) {
        String userdataS = contex.getString(R.string.report_userdata);// 用户数据
        PdfPTable table = new PdfPTable(3);

        table.setTotalWidth(527);
        table.setLockedWidth(true);
        table.setSpacingBefore(10.0f);
        table.getDefaultCell().setPadding(5);
        // The column-title row repeats at the top of each page if the table breaks across pages.
        table.setHeaderRows(1);
        table.addCell(new PdfPCell(new Phrase(contex.getString(R.string.report_Typename), Boldfont)));
        table.addCell(new Phrase(contex.getString(R.string.report_Type), Boldfont));
        table.addCell(new Phrase(contex.getString(R.string.report_Temp), Boldfont));
        // These three phrases are shared by every line and rect row added below.
        Phrase max = new Phrase(contex.getString(R.string.report_Max), font);
        Phrase min = new Phrase(contex.getString(R.string.report_Min), font);
        Phrase avg = new Phrase(contex.getString(R.string.report_Ave), font);
        // The section title is written only when there are objects; the table is added either way,
        // so it may show just its title row.
        if (userdata.getUerObj() != null && userdata.getUerObj().size() > 0) {
            AddText(userdataS);
            Iterator<IRDrawBaseObj> iterator = userdata.getUerObj().iterator();
            while (iterator.hasNext()) {
                IRDrawBaseObj base = iterator.next();
                PdfPCell cell = new PdfPCell(new Phrase(base.getName(), Boldfont));
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                switch (base.getType()) {
                    // A point gives one row, with an empty type cell and its average temperature.
                    case Point:
                        IRPointObj pointobj = (IRPointObj) base;
                        table.addCell(cell);
                        table.addCell("");
                        table.addCell(IR_Tools.tempToString(pointobj.getTempobj().getAvgTemp(),
                                IRPrefsClass.getInstance().getTempUnit(),
                                irdata.getIRBaseData().getIrHeader().Temp_Range.get()));

                        break;
                    case Line:
                        // Lines and rects take three rows: the name cell spans them, and rows for
                        // max, min and average fill the other two columns. Temperatures here use
                        // the range from irdata's base data rather than the per-file header used
                        // in addFileInfo.
                        cell.setRowspan(3);
                        table.addCell(cell);
                        IRLineObj lineobj = (IRLineObj) base;
                        table.addCell(max);
                        table.addCell(IR_Tools.tempToString(lineobj.getTempobj().getMaxTemp(),
                                IRPrefsClass.getInstance().getTempUnit(),
                                irdata.getIRBaseData().getIrHeader().Temp_Range.get()));
                        table.addCell(min);
                        table.addCell(IR_Tools.tempToString(lineobj.getTempobj().getMinTemp(),
                                IRPrefsClass.getInstance().getTempUnit(),
                                irdata.getIRBaseData().getIrHeader().Temp_Range.get()));
                        table.addCell(avg);
                        table.addCell(IR_Tools.tempToString(lineobj.getTempobj().getAvgTemp(),
                                IRPrefsClass.getInstance().getTempUnit(),
                                irdata.getIRBaseData().getIrHeader().Temp_Range.get()));
                        break;

                    case Rect:
                        cell.setRowspan(3);
                        table.addCell(cell);
                        IRRectObj rectobj = (IRRectObj) base;
                        table.addCell(max);
                        table.addCell(IR_Tools.tempToString(rectobj.getTempobj().getMaxTemp(),
                                IRPrefsClass.getInstance().getTempUnit(),
                                irdata.getIRBaseData().getIrHeader().Temp_Range.get()));
                        table.addCell(min);
                        table.addCell(IR_Tools.tempToString(rectobj.getTempobj().getMinTemp(),
                                IRPrefsClass.getInstance().getTempUnit(),
                                irdata.getIRBaseData().getIrHeader().Temp_Range.get()));
                        table.addCell(avg);
                        table.addCell(IR_Tools.tempToString(rectobj.getTempobj().getAvgTemp(),
                                IRPrefsClass.getInstance().getTempUnit(),
                                irdata.getIRBaseData().getIrHeader().Temp_Range.get()));
                        break;
                    // Other object types add no row.
                    default:
                        break;
                }
            }
        }
        AddDocument(table);
    }

    /**
     * Returns a 12-point normal font on the STSong-Light CJK font with the horizontal UCS-2
     * encoding, not embedded, or null if iText cannot create it.
     */
    private Font setChineseFont() {
        BaseFont basefont = null;
        try {
            basefont = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
            return new Font(basefont, 12, Font.NORMAL);
        } catch (DocumentException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    private void addBitmap(Bitmap irbmp, Bitmap visbmp, boolean ShowVisible) {
        addBitmap(irbmp, visbmp, ShowVisible, contex.getString(R.string.report_irimage), contex.getString(R.string.report_visibleimage));
    }

    /**
     * Builds a borderless two-column table, with images in the first row and centred captions in
     * the second. bottom2 is shown whenever visbmp is set, even when ShowVisible leaves the image
     * cell empty.
     */
    private void addBitmap(Bitmap irbmp, Bitmap visbmp, boolean ShowVisible, String bottom1, String bottom2) {
        PdfPTable table = new PdfPTable(2);
        table.setTotalWidth(527);
        table.setLockedWidth(true);
        table.setSpacingBefore(10.0f);
        table.getDefaultCell().setPadding(5);
        table.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
        Image img = BitmapToImage(irbmp);
        // If the first bitmap cannot be converted, nothing is added at all.
        if (img != null) {
            try {

                table.addCell(img);
                if (ShowVisible && visbmp != null) {
                    table.addCell(BitmapToImage(visbmp));
                } else {
                    table.addCell("");
                }
                table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(new Phrase(bottom1, font));
                if (visbmp != null) {
                    table.addCell(new Phrase(bottom2, font));
                } else {
                    table.addCell("");
                }
                AddDocument(table);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts through a lossless PNG byte array, for which the quality argument has no effect;
     * returns null if iText cannot read the bytes.
     */
    private Image BitmapToImage(Bitmap bmp) {
        ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, bitmapStream);
        Image img = null;
        try {
            img = Image.getInstance(bitmapStream.toByteArray());
            bitmapStream.flush();
            bitmapStream.close();
        } catch (Exception e) {
        }
        return img;
    }

    /**
     * Closing finishes the last page, which fires its onEndPage, and completes the file. On
     * failure the partial file is deleted and false is returned; if CreatePDF was never called,
     * nothing is closed and true is returned.
     */
    public boolean Save() {
        boolean flag = true;
        try {
            if (_document != null)
                _document.close(); // 关闭document
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        }
        if (!flag) {
            File file = new File(filepath);
            if (file.exists()) {
                file.delete();
            }
        }

        return flag;
    }
}
