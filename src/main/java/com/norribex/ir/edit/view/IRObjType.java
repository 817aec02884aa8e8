package com.norribex.ir.edit.view;

/**
 * The kinds of measurement object. Global is the whole-picture rect (an IRRectObj) that the
 * screens add themselves; None is the draw mode that draws nothing.
 */
public enum IRObjType {
	None, Point, Line, Rect, Global
}
