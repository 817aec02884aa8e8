/*
 * Turns the body of a GET answer into an XmlPullParser. Volley calls parseNetworkResponse on its
 * worker thread, and deliverResponse then hands the parser to the listener.
 */
package com.android.volley.toolbox;

import android.util.Xml;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * A GET request whose answer is handed on as an XmlPullParser set on the body.
 */
public class XMLRequest extends Request<XmlPullParser> {
	private final Response.Listener<XmlPullParser> mListener;

	public XMLRequest(String url, Response.Listener<XmlPullParser> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		mListener = listener;
	}

	@Override
	protected Response<XmlPullParser> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes the bytes with the charset named in the Content-Type header.
			// HttpHeaderParser falls back to its own default when the header names none.
			String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			// The parser is returned before any event is read, so malformed XML surfaces while the
			// listener pulls events. Only decoding or setInput errors become a ParseError here.
			return Response.success(parser, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(XmlPullParser response) {
		mListener.onResponse(response);
	}
}
