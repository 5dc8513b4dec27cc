/*
 * Keeps a growing byte stream as a list of exactly sized little-endian blocks, one per write call,
 * and lets a reader find a byte pattern and consume data from the front. Positions are ByteSize
 * pairs of a block index and an offset inside that block. fixByteSize normalizes a pair whose
 * offset runs past its block, and indexOf, ByteSizeAdd and read all rely on it. Reading with a
 * position first drops every byte before that position, so positions taken before a read no longer
 * point at the same bytes afterwards.
 */
package com.fenverio.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class ByteMemory {
	
	/**
	 * Each block's backing array holds exactly its stored bytes, so array().length serves
	 * throughout as the block's data length.
	 */
	private ArrayList<ByteBuffer> m_list = new ArrayList<ByteBuffer>();
	/**
	 * Inner non-static class, so an instance made outside this class needs an enclosing
	 * ByteMemory.
	 */
	public class ByteSize{
		public int list_index;
		public int offset;
	};
	
	private ByteMemory(){}
	public static ByteMemory alloc(){
		return new ByteMemory();
	}
	
	public int write(byte[] bytes, int offset, int len){
		// len acts as an end index: offset 2 and len 10 store the 8 bytes at indices 2 to 9 as one
		// new block.
		int data_len = len - offset;
		ByteBuffer bf;
		bf = ByteBuffer.allocate(data_len);
		bf.order(ByteOrder.LITTLE_ENDIAN);
		bf.put(bytes, offset, data_len);
		m_list.add(bf);
		return data_len;
	}
	
	//当前块加上下一块的前 byte_len 字节，用于跨块查找
	private ByteBuffer getSearchBuffer(int index, int byte_len){
		
		// Sized for the whole block plus byte_len. When the next block is shorter or absent, fewer
		// bytes are written, so callers must take position(), not the array length, as the end of
		// the data.
		int mlen = m_list.get(index).array().length + byte_len;
		ByteBuffer bf = ByteBuffer.allocate(mlen);
		
		int size = m_list.size();
		bf.order(ByteOrder.LITTLE_ENDIAN);
		bf.put(m_list.get(index).array());
		if(index +1 < size){
	
			int next_array_len = m_list.get(index+1).array().length;
			int next_append_len = byte_len >= next_array_len ? next_array_len : byte_len;
			bf.put(m_list.get(index+1).array(), 0, next_append_len);
			
		}
		return bf;
	}
	
	private int compare(byte[] buf1, int buf1_offset, byte[] buf2, int buf2_offset, int data_len){
		int ret = 0;
		
		// Returns 1 when all data_len bytes match and 0 at the first mismatch; a data_len of 0
		// counts as a match.
		for(int i = 0; i < data_len; ++i){
			if(buf1[i + buf1_offset] != buf2[i + buf2_offset]){
				return ret;
			}
		}
		ret = 1;
		return ret;
	}
	
	public ByteSize indexOf(byte[] data, ByteSize begin_size){
		int size = m_list.size();
		
		// Each block is searched together with the first data.length bytes of the next one, so a
		// match that starts in one block and ends in the next is still found. The start offset
		// applies only to the first block searched.
		for(int i = begin_size.list_index; i < size; ++i){
			ByteBuffer buffer = getSearchBuffer(i, data.length);
			int offset = 0;
			int result = 0;
			if(i == begin_size.list_index){
				offset = begin_size.offset;
			}
			int array_size = buffer.position();
			// Tries every start offset at which the whole pattern still fits in the bytes stored
			// in the search buffer.
			while(data.length + offset <= array_size){
				result = compare(data, 0, buffer.array(), offset, data.length);
				if(result == 1){
					break;
				}
				offset++;
			}
			if(result == 1){
				ByteSize found= new ByteSize();
				found.list_index = i;
				found.offset = offset;
				// A match can begin exactly at the end of the current block. For example, with
				// block 0 holding 10 bytes and a match at offset 10 of the search buffer,
				// normalizing turns (0, 10) into (1, 0).
				return fixByteSize(found);
			}
		}
		
		// null when nothing matches from the start position to the last block.
		return null;
	}
	
	public ByteSize ByteSizeAdd(ByteSize base_size, int add_offset){
		ByteSize size = new ByteSize();
		size.list_index = base_size.list_index;
		size.offset = base_size.offset + add_offset;
		return fixByteSize(size);
	}
	public int ByteSizeSub(ByteSize bigsize, ByteSize smallsize){
		int ret = 0;
		// Byte distance from smallsize to bigsize. With block lengths 10, 5 and 8, (0,7) to (2,3)
		// gives 10 - 7 + 5 + 3 = 11.
		int list_size = bigsize.list_index - smallsize.list_index;
		if(list_size == 0){
			ret = bigsize.offset - smallsize.offset + ret;
		}else{
			ret = m_list.get(smallsize.list_index).array().length - smallsize.offset + ret + bigsize.offset;
			for(int i = 1; i < list_size; ++i){
				ret += m_list.get(smallsize.list_index + i).array().length;
			}
		}
		return ret;
	}
	public ByteSize indexOf(byte[] data){
		ByteSize begin_size = new ByteSize();
		return indexOf(data, begin_size);
	}
	
	//偏移超出当前块时移到它所在的块
	private ByteSize fixByteSize(ByteSize result){
		// Changes the given object in place and returns it. It stops at the list end, so an offset
		// past all stored data leaves list_index equal to the block count.
		while(result.list_index < m_list.size() && result.offset >= m_list.get(result.list_index).array().length){
			result.offset = result.offset - m_list.get(result.list_index).array().length;
			result.list_index = result.list_index + 1;
		}
		return result;
	}
	
	private int removeBefore(ByteSize size){
		int ret = 0;
		
		// Normalizing here also rewrites the caller's ByteSize.
		fixByteSize(size);
		
		for(int i = 0; i < size.list_index; ++i){
			m_list.remove(0);
		}
		// After the whole blocks are gone, the first offset bytes of the new head block are cut.
		if(size.offset != 0){
			ret = removeBeforeInByteBuffer(0, size.offset);
		}
		return ret;
	}
 	
	private int removeBeforeInByteBuffer(int index, int len){
		int ret = 0;
		byte[] bf = m_list.get(index).array();
		// Replaces the block with a new one holding everything after its first len bytes. Always
		// returns 0.
		ByteBuffer allocate = ByteBuffer.allocate(bf.length - len);
		allocate.order(ByteOrder.LITTLE_ENDIAN);
		allocate.put(bf, len, bf.length - len);
		m_list.set(index, allocate);
		return ret;
	}
	
	public byte[] read(ByteSize offset, int data_len){
		if(offset != null){
			removeBefore(offset);
		}
		if(m_list.size() < 1 || data_len == 0){
			return null;
		}
		
		ByteBuffer read_buf = ByteBuffer.allocate(data_len);
		read_buf.order(ByteOrder.LITTLE_ENDIAN);
		int read_len = 0;
		// Takes whole blocks while they fit in what is still wanted, then splits the last one,
		// leaving its remainder as the new head block.
		while(read_len < data_len && m_list.size() > 0){
			ByteBuffer remove_buf = m_list.get(0);
			int remove_buf_len = remove_buf.array().length;
			if(remove_buf_len <= data_len - read_len){
				read_buf.put(remove_buf.array());
				read_len = read_len + remove_buf_len;
				m_list.remove(0);
			}else{
				read_buf.put(remove_buf.array(), 0, data_len - read_len);
				removeBeforeInByteBuffer(0, data_len - read_len);
				read_len = read_len + (data_len - read_len);
			}
		}
		// If the stored data runs out first, the array still has data_len bytes, with zeros in the
		// unfilled tail.
		return read_buf.array();
	}
	
	
}
