/*
 * Reads and writes the IR block that follows the picture in a .hir file. loadImage reads the whole
 * file and finds the block through the big-endian length and magic in the last 8 bytes. It then
 * fills an Ir_data_obj field by field in header order. writeBlock writes the same fields in the
 * same order and appends a fresh trailer, so the two methods must change together. Fixed-width
 * text fields go through readString and writeString.
 */
package com.ir.file.image.irdata;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a .hir file: a JPEG picture followed by the IR block and an 8-byte trailer (the block's
 * length and "IRDT"). The layout is described in the README (.hir format).
 */
public class Base_Irimage_data {

	/**
	 * Trailer magic: the last 4 bytes of a file that has an IR block, compared as US-ASCII.
	 */
	public static final String MAGIC = "IRDT";

	/** A header number; the callers read it with get(). */
	public static class Value {
		private int value;

		public int get() {
			return value;
		}

		public void set(int value) {
			this.value = value;
		}
	}

	/** The IR block's header, in file order. */
	public static class Ir_header {
		public String Flag, Version, Save_Time;
		/**
		 * Each holds an unsigned header field, so width, height and the other shorts range
		 * 0..65535, and Seek and Merge range 0..255.
		 */
		public final Value IR_Width = new Value(), IR_Height = new Value(), Temp_Range = new Value(),
				Emiss = new Value(), ColorIndex = new Value(), FileType = new Value(), Seek = new Value(),
				Merge = new Value();
		public float Mix_IR_Zoom, Mix_Visible_Zoom;
		public short Mix_IR_Hor_Offset, Mix_IR_Ver_Offset, Mix_Visible_Hor_Offset, Mix_Visible_Ver_Offset;
	}

	/** One loaded file: its header, the AD value of every IR pixel, the visible picture and the user bytes. */
	public static class Ir_data_obj {
		Ir_header header = new Ir_header();
		short[] ad;
		byte[] visibleJpg, userBytes;
		String filePath;
		/**
		 * visible is decoded from visibleJpg on first use and kept. iRimage stays null until a
		 * picture is coloured.
		 */
		private Bitmap visible, iRimage;

		public Ir_header getIrHeader() {
			return header;
		}

		public String getFileName() {
			return new File(filePath).getName();
		}

		public String getFlag() {
			return header.Flag;
		}

		public String getVersion() {
			return header.Version;
		}

		public String getSave_Time() {
			return header.Save_Time;
		}

		public int getIR_Width() {
			return header.IR_Width.get();
		}

		public int getIR_Height() {
			return header.IR_Height.get();
		}

		public int getColorIndex() {
			return header.ColorIndex.get();
		}

		public int getFlieType() {
			return header.FileType.get();
		}

		public boolean isMerge() {
			return header.Merge.get() != 0;
		}

		public double getMix_IR_Zoom() {
			return header.Mix_IR_Zoom;
		}

		public double getMix_Visible_Zoom() {
			return header.Mix_Visible_Zoom;
		}

		public short getMix_IR_Hor_Offset() {
			return header.Mix_IR_Hor_Offset;
		}

		public short getMix_IR_Ver_Offset() {
			return header.Mix_IR_Ver_Offset;
		}

		public short getMix_Visible_Hor_Offset() {
			return header.Mix_Visible_Hor_Offset;
		}

		public short getMix_Visible_Ver_Offset() {
			return header.Mix_Visible_Ver_Offset;
		}

		public byte[] getUserByres() {
			return userBytes;
		}

		/** The visible-light picture stored in the block, or null when the file has none. */
		public Bitmap getVisibleImage() {
			// Decodes only while no bitmap is cached. A failed decode yields null and is tried
			// again on the next call.
			if (visible == null && visibleJpg != null && visibleJpg.length > 0)
				visible = BitmapFactory.decodeByteArray(visibleJpg, 0, visibleJpg.length);
			return visible;
		}

		/** The IR picture last coloured by Irimage_data.AdToBmp / PossLevelSpan. */
		public Bitmap getiRimage() {
			return iRimage;
		}

		void setiRimage(Bitmap bmp) {
			iRimage = bmp;
		}
	}

	/** The file's IR data, or null when it has no IR block (or cannot be read). */
	public Ir_data_obj loadImage(String path) {
		try {
			File file = new File(path);
			byte[] all = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				// readFully throws if the file holds fewer bytes than its length promised, and the
				// catch turns that into null.
				new DataInputStream(in).readFully(all);
			} finally {
				in.close();
			}
			int n = all.length;
			// Files shorter than the trailer, or not ending in the magic, such as a plain JPEG,
			// have no IR block.
			if (n < 8 || !MAGIC.equals(new String(all, n - 4, 4, "US-ASCII")))
				return null;
			// Big-endian 32-bit block length from the 4 bytes before the magic; bytes 00 00 10 00
			// give 4096.
			int len = ((all[n - 8] & 0xff) << 24) | ((all[n - 7] & 0xff) << 16) | ((all[n - 6] & 0xff) << 8) | (all[n - 5] & 0xff);
			// A negative length (top bit set) or one longer than the bytes before the trailer
			// cannot place a block inside the file.
			if (len < 0 || len > n - 8)
				return null;
			// The block ends where the trailer starts. For n = 10,000 and len = 4,096 it spans
			// bytes 5,896 to 9,991.
			DataInputStream d = new DataInputStream(new ByteArrayInputStream(all, n - 8 - len, len));
			Ir_data_obj obj = new Ir_data_obj();
			obj.filePath = path;
			Ir_header h = obj.header;
			h.Flag = readString(d, 16);
			h.Version = readString(d, 8);
			h.IR_Width.set(d.readUnsignedShort());
			h.IR_Height.set(d.readUnsignedShort());
			h.Temp_Range.set(d.readUnsignedShort());
			h.Emiss.set(d.readUnsignedShort());
			h.ColorIndex.set(d.readUnsignedShort());
			h.FileType.set(d.readUnsignedShort());
			h.Save_Time = readString(d, 14);
			// Seek chooses the palette family in Irimage_data, and isMerge treats Merge as a flag.
			h.Seek.set(d.readUnsignedByte());
			h.Merge.set(d.readUnsignedByte());
			h.Mix_IR_Zoom = d.readFloat();
			h.Mix_Visible_Zoom = d.readFloat();
			h.Mix_IR_Hor_Offset = d.readShort();
			h.Mix_IR_Ver_Offset = d.readShort();
			h.Mix_Visible_Hor_Offset = d.readShort();
			h.Mix_Visible_Ver_Offset = d.readShort();
			// One signed 16-bit AD value per pixel, row by row. A 160 x 120 picture has 19,200 of
			// them, 38,400 bytes.
			obj.ad = new short[h.IR_Width.get() * h.IR_Height.get()];
			for (int i = 0; i < obj.ad.length; i++)
				obj.ad[i] = d.readShort();
			// Length-prefixed sections. A length past the block's end makes readFully throw, and a
			// negative one throws on the array size. Both end in the catch.
			obj.visibleJpg = new byte[d.readInt()];
			d.readFully(obj.visibleJpg);
			obj.userBytes = new byte[d.readInt()];
			d.readFully(obj.userBytes);
			return obj;
		} catch (Exception e) {
			return null;
		}
	}

	/** The IR block of obj followed by the trailer, as loadImage reads it. */
	static byte[] writeBlock(Ir_data_obj obj) throws IOException {
		// visibleJpg and userBytes must be non-null, since their lengths are written.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		Ir_header h = obj.header;
		writeString(d, h.Flag, 16);
		writeString(d, h.Version, 8);
		// writeShort keeps the low 16 bits, which the unsigned reads restore for values 0..65535.
		d.writeShort(h.IR_Width.get());
		d.writeShort(h.IR_Height.get());
		d.writeShort(h.Temp_Range.get());
		d.writeShort(h.Emiss.get());
		d.writeShort(h.ColorIndex.get());
		d.writeShort(h.FileType.get());
		writeString(d, h.Save_Time, 14);
		d.writeByte(h.Seek.get());
		d.writeByte(h.Merge.get());
		d.writeFloat(h.Mix_IR_Zoom);
		d.writeFloat(h.Mix_Visible_Zoom);
		d.writeShort(h.Mix_IR_Hor_Offset);
		d.writeShort(h.Mix_IR_Ver_Offset);
		d.writeShort(h.Mix_Visible_Hor_Offset);
		d.writeShort(h.Mix_Visible_Ver_Offset);
		for (short v : obj.ad)
			d.writeShort(v);
		d.writeInt(obj.visibleJpg.length);
		d.write(obj.visibleJpg);
		d.writeInt(obj.userBytes.length);
		d.write(obj.userBytes);
		// d.size() counts the bytes written so far, i.e. the block without its trailer, which
		// loadImage reads back as len.
		d.writeInt(d.size());
		d.writeBytes(MAGIC);
		return bytes.toByteArray();
	}

	private static void writeString(DataOutputStream d, String s, int size) throws IOException {
		// The buffer starts zeroed, so a shorter string is NUL-padded and a longer one is cut to
		// size bytes.
		byte[] b = new byte[size];
		byte[] v = s.getBytes("US-ASCII");
		System.arraycopy(v, 0, b, 0, Math.min(size, v.length));
		d.write(b);
	}

	private static String readString(DataInputStream d, int size) throws IOException {
		byte[] b = new byte[size];
		d.readFully(b);
		int end = 0;
		// Stops at the first NUL. A field with none yields all size bytes.
		while (end < size && b[end] != 0)
			end++;
		return new String(b, 0, end, "US-ASCII");
	}
}
