/*
 * Converts one decoded video frame from a vendor-specific buffer layout into a cropped frame: a w
 * by h luma plane y and an interleaved half-height chroma plane uv. set reallocates the planes
 * when the crop size changes, then dispatches on the color format. Most arrangers only work out
 * where luma and chroma start in the source and hand off to arrangeNVtoYUV420SP for the row copy.
 * Two tiled layouts are detiled: 64x32 tiles through tile_pos and qcom_convert into frameBuffer,
 * and 16x32 tiles directly into the planes. mTexture records whether chroma bytes are in UV or VU
 * order, and mRotateDegree records the rotation passed to set.
 */
package com.alnorex.docCam;

public class Yuv420Data {
	public byte[] y;
	public byte[] uv;
	public int w, h;
	/**
	 * Scratch frame for the 64x32 tiled path, allocated anew on each such call to set.
	 */
	byte[] frameBuffer;
	
	public final static int UV_TEXTURE = 0;
	public final static int VU_TEXTURE = 1;
	
	/**
	 * Chroma byte order of uv, set by each arranger to UV_TEXTURE or VU_TEXTURE.
	 */
	public int mTexture = UV_TEXTURE;
	public int mRotateDegree = 0;
	
	static final int
		OMX_COLOR_FormatYUV420Planar = 0x13,
		OMX_COLOR_FormatYUV420PackedPlanar = 0x14,
		OMX_COLOR_FormatYUV420SemiPlanar = 0x15;
	static final int OMX_TI_COLOR_FormatYUV420PackedSemiPlanar = 0x7f000100;
	static final int OMX_SEC_COLOR_FormatNV12TPhysicalAddress = 0x7f000001;
	static final int OMX_SEC_COLOR_FormatNV12LVirtualAddress = 0x7f000003;
	static final int OMX_SEC_COLOR_FormatNV12LPhysicalAddress = 0x7f000002;
	static final int OMX_SEC_COLOR_FormatNV12Tiled = 0x7FC00002;
	static final int OMX_QCOM_COLOR_FormatYVU420SemiPlanar = 0x7FA30C00;
	static final int QOMX_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka = 0x7FA30C03;
	static final int OMX_COLOR_ASUS_K00F = 0x80000000;
	static final int OMX_COLOR_SAMSUNG_GT_Nxxxx = 0x80000001;
	static final int OMX_STE_COLOR_FormatYUV420PackedSemiPlanarMB = 0x7FA00000;
	private static final int TILE_WIDTH = 64;
	private static final int TILE_HEIGHT = 32;
	private static final int TILE_SIZE = TILE_WIDTH * TILE_HEIGHT;
	/**
	 * Four 64x32 tiles, 8192 bytes; chroma of the tiled layout begins on a multiple of this.
	 */
	private static final int TILE_GROUP_SIZE = 4 * TILE_SIZE;
	
	/**
	 * uv holds w*h/2 bytes, one interleaved chroma pair per 2x2 luma block; e.g. 640x480 gives
	 * 307200 luma and 153600 chroma bytes.
	 */
	private void getBuffer(int width, int height) {
		w = width;
		h = height;
		y = new byte[w * h];
		uv = new byte[w * h / 2];
	}
	
	public Yuv420Data(int width, int height) {
		getBuffer(width, height);
	}
	
	/**
	 * The crop rectangle is inclusive, so left 0 and right 639 give w 640. Planes are reused when
	 * the size is unchanged, so their earlier contents are overwritten. Unlisted formats fall to
	 * the NV21 path.
	 */
	public void set(byte[] src, int linesize, int allScanlines,
			int rect_left, int rect_top, int rect_right, int rect_bottom,
			int colorFormat, int rotate) {
		if(w != rect_right + 1 - rect_left ||
				h != rect_bottom + 1 - rect_top ||
				y == null || uv == null)
			getBuffer(rect_right + 1 - rect_left, rect_bottom + 1 - rect_top);
		
		switch(colorFormat) {
		case OMX_COLOR_FormatYUV420Planar:
			arrangYUV420Planar(src, linesize, allScanlines, rect_left, rect_top, rect_right, rect_bottom);
			break;
		case OMX_SEC_COLOR_FormatNV12TPhysicalAddress:
		case OMX_STE_COLOR_FormatYUV420PackedSemiPlanarMB:
			arrangeSECNV12TPhysicalAddress(src, linesize, allScanlines, rect_left, rect_top, rect_right, rect_bottom);
			break;			
		case OMX_COLOR_FormatYUV420SemiPlanar:
		case OMX_QCOM_COLOR_FormatYVU420SemiPlanar:
			arrangYUV420SemiPlanar(src, linesize, allScanlines, rect_left, rect_top, rect_right, rect_bottom);
			break;
		case QOMX_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka:
			// This path detiles the whole linesize x allScanlines frame and then copies the
			// crop rectangle.
			frameBuffer = new byte[linesize * allScanlines * 2];
			qcom_convert(src, frameBuffer, linesize, allScanlines);
			arrangeNVtoYUV420SP(frameBuffer, linesize, allScanlines, rect_top * linesize + rect_left,
					linesize * allScanlines + (rect_top >> 1) * linesize + rect_left);
			mTexture = UV_TEXTURE;
			break;
		case OMX_COLOR_ASUS_K00F:
			arrangYUV420SemiPlanar_asusK00F(src, linesize, allScanlines, rect_left, rect_top, rect_right, rect_bottom);
			break;
		case OMX_COLOR_SAMSUNG_GT_Nxxxx:
			arrangYUV420SemiPlanar_samsungGT_Nxxxx(src, linesize, allScanlines, rect_left, rect_top, rect_right, rect_bottom);
			break;
		case OMX_TI_COLOR_FormatYUV420PackedSemiPlanar:
			arrangTIYUV420PackedSemiPlanar(src, linesize, allScanlines, rect_left, rect_top, rect_right, rect_bottom);
			break;
		default:
			arrangNV21toYUV420SP(src, linesize, allScanlines, rect_left, rect_top, rect_right, rect_bottom);
			break;
		}
		mRotateDegree = rotate;
	}
	
	/**
	 * The source holds a full Y plane of linesize*allScanlines bytes, followed by U and then V,
	 * each a quarter of that size. Each luma row adds w/4 U/V pairs, so two rows produce one
	 * interleaved chroma row of w bytes; e.g. w 640 and h 480 write 160 pairs per row and 153600
	 * bytes in all, filling uv.
	 */
	private void arrangYUV420Planar(byte[] buf, int linesize, int allScanlines,
			int rect_left, int rect_top, int rect_right, int rect_bottom) {
		int srcOffset = 0, dstOffset = 0;
		int y_src_index = rect_top * linesize + rect_left;
		int u_src_index = (y_src_index >> 1) + (allScanlines * linesize);
		int v_src_index = u_src_index + ((allScanlines * linesize) >> 2);
		
		for (int i = 0; i < h; i++) {
			System.arraycopy(buf, y_src_index, y, dstOffset, w);
			y_src_index += linesize;
			dstOffset += w;
			for (int j = 0; j < w; j += 4) {
				uv[srcOffset++] = buf[u_src_index++];
				uv[srcOffset++] = buf[v_src_index++];
			}
		}
		mTexture = UV_TEXTURE;
	}
	
	/**
	 * Chroma starts right after the full luma plane, offset by the same crop offset as luma.
	 */
	private void arrangYUV420SemiPlanar(byte[] buf, int linesize, int allScanlines,
			int rect_left, int rect_top, int rect_right, int rect_bottom) {
		int y_src_index = rect_top * linesize + rect_left;
		int uv_src_index = y_src_index + (linesize * allScanlines);
		
		arrangeNVtoYUV420SP(buf, linesize, allScanlines, y_src_index, uv_src_index);
		mTexture = UV_TEXTURE;
	}

	/**
	 * The chroma plane follows the scanlines padded up to a multiple of 16; e.g. 1080 scanlines
	 * get 8 padding rows, so chroma starts 1088 rows in.
	 */
	private void arrangYUV420SemiPlanar_asusK00F(byte[] buf, int linesize, int allScanlines,
			int rect_left, int rect_top, int rect_right, int rect_bottom) {
		int remind = allScanlines % 16;
		if(remind != 0) remind = 16 - remind;
		int y_src_index = rect_top * linesize + rect_left;
		int uv_src_index = y_src_index + (linesize * (remind + allScanlines));
		
		arrangeNVtoYUV420SP(buf, linesize, allScanlines, y_src_index, uv_src_index);
		mTexture = UV_TEXTURE;
	}
	
	/**
	 * Chroma starts after the crop height rounded up to a multiple of 8 rows; height is bottom
	 * minus top, e.g. top 0 and bottom 1079 give 1079, which rounds up to 1080.
	 */
	private void arrangYUV420SemiPlanar_samsungGT_Nxxxx(byte[] buf, int linesize, int allScanlines,
			int rect_left, int rect_top, int rect_right, int rect_bottom) {

		int height = rect_bottom - rect_top;
		int multipleOf8 = height / 8;
		if(height % 8 != 0) multipleOf8++;

		int y_src_index = rect_top * linesize + rect_left;
		int uv_src_index = y_src_index + (linesize * (8 * multipleOf8));
		arrangeNVtoYUV420SP(buf, linesize, allScanlines, y_src_index, uv_src_index);
		
		mTexture = UV_TEXTURE;
	}
	
	// TI devices ((((((( START (((((
	private void arrangTIYUV420PackedSemiPlanar(byte[] buf, int linesize, int allScanlines,
			int rect_left, int rect_top, int rect_right, int rect_bottom) {
		// Chroma starts after the full luma plane, moved down by half the crop top, since chroma
		// has half as many rows.
		int y_src_index = rect_top * linesize + rect_left;
		int uv_src_index = allScanlines * linesize;
		uv_src_index = uv_src_index + (rect_top >> 1) * linesize + rect_left;
		arrangeNVtoYUV420SP(buf, linesize, allScanlines, y_src_index, uv_src_index);
		mTexture = UV_TEXTURE;
	}
	
	private void arrangNV21toYUV420SP(byte[] buf, int linesize, int allScanlines,
			int rect_left, int rect_top, int rect_right, int rect_bottom) {	
		// Same offsets as the TI path, but chroma is marked as VU order.
		int y_src_index = rect_top * linesize + rect_left;
		int uv_src_index = linesize * allScanlines + (rect_top >> 1) * linesize + rect_left;
		
		arrangeNVtoYUV420SP(buf, linesize, allScanlines, y_src_index, uv_src_index);
		mTexture = VU_TEXTURE;
	}	
	
	/**
	 * Copies h luma rows and h/2 chroma rows of w bytes each, stepping the source by linesize per
	 * row; a chroma row is w bytes because it interleaves w/2 pairs. Callers must pass offsets
	 * that leave h rows inside buf.
	 */
	private void arrangeNVtoYUV420SP(byte[] buf, int linesize, int allScanlines, int y_src_index, int uv_src_index) {	
		int srcOffset = 0, dstOffset = 0;
		int uv_loop = h >> 1;
			
		for (int i = 0; i < h; i++) {
			System.arraycopy(buf, y_src_index, y, srcOffset, w);
			y_src_index += linesize; srcOffset += w;
			if(i < uv_loop) {
				System.arraycopy(buf, uv_src_index, uv, dstOffset, w);
				dstOffset += w; uv_src_index += linesize;
			}
		}
	}
	// TI devices ))))) END ))))
	
	// QCOM devices ((((((( START (((((
	private static int tile_pos(int x, int y, int w, int h) {
		// Finds the index of a 64x32 tile in a zig-zag order that stores tile rows in pairs. E.g.
		// with 4 tiles per row, columns 0-1 of row 0 map to 0-1, columns 0-1 of row 1 to 2-3,
		// columns 2-3 of row 1 to 4-5, and columns 2-3 of row 0 to 6-7. A last unpaired row, when
		// h is odd, stays in plain order, and a negative result has its sign bit cleared.
		int flimit = (y & ~1) * w + x;
		
		if ((y & 1) != 0)
			flimit += (x & ~3) + 2;
		else if ((h & 1) == 0 || y != h - 1)
			flimit += (x + 2) & ~3;
		
		return flimit < 0 ? (flimit & Integer.MAX_VALUE) : flimit; 
	}
	
	private  static void qcom_convert(byte[] srcYVUData, byte[] dstYUVData, int width, int height) {
		// Tile counts are rounded up, and the tile row count is padded to even; e.g. 320x200 gives
		// 5 tiles padded to 6, by 7 tile rows, which is 42 tiles or 86016 luma bytes, so the
		// chroma start rounds up to 90112.
		int w = (width - 1) / TILE_WIDTH + 1;
		int widthInTiles = w + 1 & ~1;
		int h = (height - 1) / TILE_HEIGHT + 1;
		int uv_h = (height / 2 - 1) / TILE_HEIGHT + 1;

		int alignedOffset = widthInTiles * h * TILE_SIZE;
		
		// if chroma offset is not aligned by 8K, align it
		if ((alignedOffset % TILE_GROUP_SIZE != 0))
			alignedOffset = TILE_GROUP_SIZE * (((alignedOffset - 1) / TILE_GROUP_SIZE) + 1);

		int rowsLeft = height;
		// The output is a plain semi-planar frame with width as stride: luma at row*width, and
		// chroma after width*height bytes at half the row.
		for (int y = 0; y < h; y++) {
			int colsLeft = width;
			for (int x = 0; x < w; x++) {
				int pos = tile_pos(x, y, widthInTiles, h) * TILE_SIZE;
				int uvPos = tile_pos(x, y / 2, widthInTiles, uv_h) * TILE_SIZE + alignedOffset;
				// odd tile rows use the second half of the chroma tile
				if ((y & 1) != 0) uvPos += TILE_SIZE / 2;
				// Edge tiles are clipped to the remaining columns and rows.
				int rowLength = colsLeft > TILE_WIDTH ? TILE_WIDTH : colsLeft;
				int colLength = rowsLeft > TILE_HEIGHT ? TILE_HEIGHT : rowsLeft;
				int loc = y * TILE_HEIGHT * width + x * TILE_WIDTH;
				// Maps the luma destination to its chroma row, which is half the luma row at the
				// same column.
				int uvLoc = loc / width * width / 2 + loc % width;
				
				// two luma lines and one chroma line per step
				for (int k = colLength / 2; k > 0; k--) {
					System.arraycopy(srcYVUData, pos, dstYUVData, loc, rowLength);
					System.arraycopy(srcYVUData, pos + TILE_WIDTH, dstYUVData, loc + width, rowLength);
					pos += 2 * TILE_WIDTH;
					loc += 2 * width;
					System.arraycopy(srcYVUData, uvPos, dstYUVData, uvLoc + width * height, rowLength);
					uvPos += TILE_WIDTH;
					uvLoc += width;
				}
				colsLeft -= TILE_WIDTH;
			}
			rowsLeft -= TILE_HEIGHT;
		}
	}
	
	/**
	 * Downsamples by keeping every scale-th pixel: luma goes into a w/scale by h/scale plane, and
	 * chroma takes one UV pair from every scale-th chroma row and scale-th pair. y and uv must
	 * already be large enough for the smaller sizes.
	 */
	private void resizeYuvFrame(byte[] buf, int w, int h, int scale) {
		int yw = w / scale;
		int yh = h / scale;
		int y_size = w * h;
		
		for(int i = 0; i < yh; i++)
			for(int j = 0; j < yw; j++)
				y[i * yw + j] = buf[i * scale * w + j * scale];
		
		int offset = 0;
		for(int i = 0; i < yh / 2; i++)
			for(int j = 0; j < yw / 2; j++) {
				int idx = y_size + i * scale * w + j * scale * 2;
				uv[offset] = buf[idx]; uv[offset + 1] = buf[idx + 1];
				offset += 2;
			}
		
		mTexture = UV_TEXTURE;
	}
	// QCOM devices ))))) END ))))
	
	// STE ((((((( START(((((
	private void arrangeSECNV12TPhysicalAddress(byte[] buf, int linesize, int allScanlines,
			int rect_left, int rect_top, int rect_right, int rect_bottom) {

		// The source is stored as 16x32 luma tiles laid out row by row, followed at chroma_offset
		// by 16x16 chroma tiles of 256 bytes; e.g. linesize 1280 and 720 scanlines give 80 by 23
		// tiles, with chroma starting at 942080.
		int stride_width = linesize >> 4; // tile_width = 16
		if((linesize & 0xf) != 0) stride_width++; // rounding: 2^4 - 1 = 0xf
		int stride_height = allScanlines >> 5; // tile_height = 32
		if((allScanlines & 0x1f) != 0) stride_height++;
		int chroma_offset = stride_width * 16 * 32 * stride_height; // 512
		int srcIdx = 0;
		
		int offset = 0, dstIdx = 0;

		// Each scanline gathers its 16-byte slice from every tile in its tile row, stepping 512
		// bytes per tile; output rows are stride_width*16 bytes and start at the top-left of the
		// source.
		for (int i = 0; i < allScanlines; i++) {
			// write Y data
			int row = i % 32;
			int col = 0;
			int srcPos = srcIdx + row * 16 + col + (i >> 5) * (stride_width * 512);
			for(int j = 0; j < stride_width; j++) {
				System.arraycopy(buf, srcPos, y, dstIdx, 16);
				dstIdx += 16; srcPos += 512;
			}
			
			// write UV data
			if((i & 1) == 0) {
				row = (i >> 1);
				row %= 16;
				srcPos = chroma_offset + srcIdx + row * 16 + col + (i >> 5) * (stride_width * 256);
				for(int j = 0; j < stride_width; j++) {
					System.arraycopy(buf, srcPos, uv, offset, 16);
					offset += 16; srcPos += 256;
				}
			}
		}
		mTexture = UV_TEXTURE;
	}
	// STE END ))))	
}
