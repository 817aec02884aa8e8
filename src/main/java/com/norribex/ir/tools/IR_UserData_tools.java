package com.norribex.ir.tools;

import com.ir.file.image.irdata.IR_User_SaveData;
import com.norribex.ir.edit.view.IRDrawBaseObj;
import com.norribex.ir.edit.view.IRLineObj;
import com.norribex.ir.edit.view.IRObjType;
import com.norribex.ir.edit.view.IRPointObj;
import com.norribex.ir.edit.view.IRRectObj;
import com.norribex.ir.edit.view.Ir_Temp_obj;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The user-data bytes of a .hir file (layout in the README): settings, then the drawn objects. */
public class IR_UserData_tools {

	/** settings may be null: zero settings are written. */
	public static byte[] UserObjToBytes(List<? extends IRDrawBaseObj> points, List<? extends IRDrawBaseObj> lines,
			List<? extends IRDrawBaseObj> rects, IR_User_SaveData settings) {
		if (settings == null)
			settings = new IR_User_SaveData();
		List<IRDrawBaseObj> objs = new ArrayList<IRDrawBaseObj>(points);
		objs.addAll(lines);
		objs.addAll(rects);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(bytes);
			d.writeShort(settings.getUserColor());
			d.writeShort(settings.getUserImageType());
			d.writeFloat(settings.getUserLevel());
			d.writeFloat(settings.getUserSpan());
			d.writeFloat(settings.getMaxTemp());
			d.writeFloat(settings.getMinTemp());
			d.writeShort(objs.size());
			for (IRDrawBaseObj obj : objs) {
				Ir_Temp_obj t = obj.getTempobj();
				float[] c = new float[4];
				if (obj instanceof IRPointObj) {
					c[0] = ((IRPointObj) obj).getPointX();
					c[1] = ((IRPointObj) obj).getPointY();
				} else if (obj instanceof IRLineObj) {
					IRLineObj l = (IRLineObj) obj;
					c = new float[]{l.getStartX(), l.getStartY(), l.getEndX(), l.getEndY()};
				} else {
					IRRectObj r = (IRRectObj) obj;
					c = new float[]{r.getLeft(), r.getTop(), r.getRight(), r.getBottom()};
				}
				d.writeByte(obj.getType().ordinal());
				d.writeShort(obj.getIndex());
				d.writeUTF(obj.getName());
				d.writeByte((t.isShowMaxTemp() ? 1 : 0) | (t.isShowMinTemp() ? 2 : 0) | (t.isShowAvgTemp() ? 4 : 0)
						| (t.isShowMark() ? 8 : 0));
				for (float v : c)
					d.writeFloat(v);
				d.writeFloat(t.getMaxTemp());
				d.writeFloat(t.getMinTemp());
				d.writeFloat(t.getAvgTemp());
				d.writeFloat(t.getMaxTempPoint().x);
				d.writeFloat(t.getMaxTempPoint().y);
				d.writeFloat(t.getMinTempPoint().x);
				d.writeFloat(t.getMinTempPoint().y);
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static IR_User_SaveData BytesToUserObj(byte[] bytes) {
		IR_User_SaveData data = new IR_User_SaveData();
		DataInputStream d = new DataInputStream(new ByteArrayInputStream(bytes));
		try {
			data.setUserColor(d.readShort());
			data.setUserImageType(d.readShort());
			data.setUserLevel(d.readFloat());
			data.setUserSpan(d.readFloat());
			data.setMaxTemp(d.readFloat());
			data.setMinTemp(d.readFloat());
			int n = d.readUnsignedShort();
			for (int i = 0; i < n; i++) {
				IRObjType type = IRObjType.values()[d.readUnsignedByte()];
				IRDrawBaseObj obj = type == IRObjType.Point ? new IRPointObj()
						: type == IRObjType.Line ? new IRLineObj() : new IRRectObj(type);
				obj.setIndex(d.readUnsignedShort());
				obj.setName(d.readUTF());
				int flags = d.readUnsignedByte();
				Ir_Temp_obj t = obj.getTempobj();
				t.setShowMaxTemp((flags & 1) != 0);
				t.setShowMinTemp((flags & 2) != 0);
				t.setShowAvg((flags & 4) != 0);
				t.setShowMark((flags & 8) != 0);
				float[] c = {d.readFloat(), d.readFloat(), d.readFloat(), d.readFloat()};
				if (obj instanceof IRPointObj)
					((IRPointObj) obj).setPoint(c[0], c[1]);
				else if (obj instanceof IRLineObj)
					((IRLineObj) obj).setLine(c[0], c[1], c[2], c[3]);
				else
					((IRRectObj) obj).setRect(c[0], c[1], c[2], c[3]);
				t.setMaxTemp(d.readFloat());
				t.setMinTemp(d.readFloat());
				t.setAvgTemp(d.readFloat());
				t.setMaxTempPoint(d.readFloat(), d.readFloat());
				t.setMinTempPoint(d.readFloat(), d.readFloat());
				data.getUerObj().add(obj);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return data;
	}
}
