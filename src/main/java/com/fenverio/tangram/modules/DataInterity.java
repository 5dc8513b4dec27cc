/*
 * Frames outgoing bytes and reassembles incoming ones. send wraps the data as the start tag, a
 * four-byte little-endian length, the length tag, the body and the end tag, then forwards the
 * frame along the send links. recv buffers each chunk, and procByte picks out each complete frame
 * whose tags line up with its length. Each body goes to the callback, which passes it on along the
 * recv links.
 */
package com.fenverio.tangram.modules;

import com.fenverio.tangram.base.DataUnit;
import com.fenverio.utils.ByteMemory;
import com.fenverio.utils.FTRCallback;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DataInterity extends DataUnit {
	private final static   String STARTTAG="AAAA";
	private final static   String LENTAG="GGGG";
	private final static   String ENDTAG="EEEE";
	private StringBuffer m_StringBuffer = new StringBuffer("");
	private ByteArrayOutputStream m_byteArray = new ByteArrayOutputStream();
	private ByteMemory m_byteMemory = ByteMemory.alloc();
	public DataInterity() {

	}
	public void procByte(byte[] readbyte, int readLen, FTRCallback<Integer> callback) {
		this.procByte(readbyte,0,readLen,callback);
	}
	public void procByte(byte[] readbyte, int offset,int readLen, FTRCallback<Integer> callback) {
		m_byteMemory.write(readbyte, offset, readLen);
		ByteMemory.ByteSize bs = m_byteMemory.indexOf(STARTTAG.getBytes());
		if (bs == null) {
			return;
		} else {
			m_byteMemory.read(bs, 0);
		}

		bs = m_byteMemory.indexOf(STARTTAG.getBytes());
		ByteMemory.ByteSize bsl = m_byteMemory.indexOf(LENTAG.getBytes(), bs);
		ByteMemory.ByteSize bsEnd = bsl == null ? null : m_byteMemory.indexOf(ENDTAG.getBytes(), bsl);
		if (bs == null) {
			return;
		}

		while (true) {
			bs = m_byteMemory.indexOf(STARTTAG.getBytes());
			if (bs == null)
				return;
			else {
				m_byteMemory.read(bs, 0);
			}
			bs = m_byteMemory.indexOf(STARTTAG.getBytes());
			bsl = m_byteMemory.indexOf(LENTAG.getBytes(), bs);
			// A frame whose length or end tag has not arrived yet stays buffered for the next read.
			if (bsl == null || m_byteMemory.indexOf(ENDTAG.getBytes(), bsl) == null) {
				return;
			} else if (m_byteMemory.ByteSizeSub(bsl, bs) == 8) {
				bs.offset += STARTTAG.length();
				byte[] lenbyte = m_byteMemory.read(bs, 4);
				ByteBuffer buffer = ByteBuffer.wrap(lenbyte);
				buffer.order(ByteOrder.LITTLE_ENDIAN);
				int bodyLen = buffer.getInt();
				// Rejects lengths that would make bodyLen + 4 below overflow.
				if (bodyLen < 0 || bodyLen > Integer.MAX_VALUE - LENTAG.getBytes().length) {
					continue;
				}
				ByteMemory.ByteSize pos = m_byteMemory.indexOf(LENTAG.getBytes());
				bsEnd = m_byteMemory.indexOf(ENDTAG.getBytes(),pos);
				ByteMemory.ByteSize expectedEnd =  m_byteMemory.ByteSizeAdd(pos,bodyLen+LENTAG.getBytes().length);
				int d = m_byteMemory.ByteSizeSub(bsEnd,expectedEnd);
				// d is 0 only when the end tag sits right after the body: for body "hi" the length
				// tag is at 8, the body at 12 and the end tag at 14 = 8 + 4 + 2.
				if (d == 0) {
					byte[] retbyte = m_byteMemory.read(
							m_byteMemory.ByteSizeAdd(
									pos,
									LENTAG.getBytes().length
									),
							bodyLen);
					callback.process(retbyte,0,0,0);

					m_byteMemory.read(null, ENDTAG.getBytes().length);
					continue;
				}else {
					m_byteMemory.read(null, 1);
				}
			} else {
				bs.offset++;
				m_byteMemory.read(bs, 0);
			}

		}

	}
	@Override
	public int send(byte[] data, int length) {
		// A frame is length + 16 bytes, e.g. 18 for a 2-byte body; the tag lengths in chars equal
		// their byte counts since the tags are ASCII.
		ByteBuffer buffer = ByteBuffer.allocate(STARTTAG.length()+ 4 + LENTAG.length()+length+ENDTAG.length());
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(STARTTAG.getBytes());
		buffer.putInt(length);
		buffer.put(LENTAG.getBytes());
		buffer.put(data, 0 , length);
		buffer.put(ENDTAG.getBytes());

		byte[] dat = buffer.array();
		int rc = super.send(dat, dat.length);
		return rc;
	}

	@Override
	public int recv(byte[] data, int length) {
		// The callback gets the body as a byte array; recv returns 0 whatever the links return.
		procByte(data, length, new FTRCallback<Integer>() {
			@Override
			public Integer process(Object t, int offset, int length, int replyId) {
				if(t instanceof String) {
					String msg = (String)t;
					byte[] dat = msg.getBytes();
					DataInterity.super.recv(dat, dat.length);
				} else {
					byte[] dat = (byte[])t;
					DataInterity.super.recv(dat,dat.length);
				}
				return null;
			}
		});

		return 0;
	}

}
