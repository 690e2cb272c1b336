/*
 * Models and serializes one frame of the camera socket protocol. A frame is a 20-byte header of
 * five little-endian ints (header magic, checksum, command, flags, data size), then the data
 * bytes, then a 4-byte footer magic. The checksum is computed once in the constructor.
 * toCompleteBuf() writes the frame that CameraSocketReceiver parses back into a packet.
 */
package com.alnorex.sphere3.camera.wireless.worker;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CameraPacket
{
    public static final int FLAGS_DISABLED = 0;
    public static final int FLAGS_ENABLED = 1;
    
    public static final int HEADER_MAGIC_NUM = -1412623820; // 0xABCD1234
    public static final int FOOTER_MAGIC_NUM = 1450766089; // 0x5678EF09
    
    public static final int HEADER_SIZE = 
            Integer.BYTES + Integer.BYTES + // magic num + checksum
            Integer.BYTES + Integer.BYTES + // command + flags
            Integer.BYTES; // data buf size
        
    public static final int FOOTER_SIZE = Integer.BYTES; // magic num
                
    private final int mChecksum;
    private final int mCommand;
    private final int mFlags;
    private final ByteBuffer mDataBuf;
    
    //----------------------------------
    
    public static int calculateCheckSum(int command, int flags, ByteBuffer dataBuf) {
        // The checksum sums command, flags, the data length and each int of the data with wrapping
        // int arithmetic, reading from the current position and then rewinding. Example: command
        // 0x80000010, flags 0 and 8 data bytes holding 1 and 2 give -2147483632 + 8 + 1 + 2 =
        // -2147483621. The loop reads four bytes per step, so the data length is expected to be a
        // multiple of four.
        int checkSum = 0;
        if(dataBuf == null) {
            checkSum = command + flags;
        } 
        else {
            checkSum = command + flags + dataBuf.limit();
            while(dataBuf.position() < dataBuf.limit()) {
                checkSum += dataBuf.getInt();
            }
            dataBuf.rewind();
        }
        return checkSum;
    }

    /**
     * Rounds up to the next multiple of four: 5 gives (5 / 4 + 1) * 4 = 8, while 8 and 0 stay
     * unchanged.
     */
    public static int calculateDataSize(int rawSize) {
        if ((rawSize % 4) == 0) {
            return rawSize;
        } else {
            return (rawSize / 4 + 1) * 4;
        }
    }

    //----------------------------------
    
    public CameraPacket(int command, int flags) {
        this(command, flags, null);
    }
    
    public CameraPacket(int command, int flags, ByteBuffer dataBuf) {
        mChecksum = calculateCheckSum(command, flags, dataBuf);
        mCommand = command;
        mFlags = flags;
        // Null data becomes an empty buffer, so dataBufSize() returns 0 and toCompleteBuf() has an
        // array to copy. A non-null buffer is kept as given, not copied.
        mDataBuf = (dataBuf == null) 
                ? ByteBuffer.allocate(0).order(ByteOrder.LITTLE_ENDIAN) 
                : dataBuf;
    }
    
    public int checksum() {
        return mChecksum;
    }
    
    public int command() {
        return mCommand;
    }
    
    public String commandHexStr() {
        return Integer.toHexString(mCommand);
    }
    
    public int flags() {
        return mFlags;
    }
    
    public int dataBufSize() {
        return mDataBuf.limit();
    }
    
    public ByteBuffer dataBuf() {
        // asReadOnlyBuffer views start in big-endian order, so little-endian order is set again on
        // the view.
        return mDataBuf.asReadOnlyBuffer()
                .order(ByteOrder.LITTLE_ENDIAN);
    }
    
    public int getCompleteBufSize() {
        return HEADER_SIZE + mDataBuf.limit() + FOOTER_SIZE;
    }
    
    /**
     * The buffer is returned with its position at the end of the frame, so callers must flip or
     * rewind it before reading from it.
     */
    public ByteBuffer toCompleteBuf() {
        ByteBuffer result = ByteBuffer.allocate(getCompleteBufSize());
        result.order(ByteOrder.LITTLE_ENDIAN);
        
        result.putInt(HEADER_MAGIC_NUM);
        
        result.putInt(mChecksum);
        
        result.putInt(mCommand);
        
        result.putInt(mFlags);
        
        result.putInt(dataBufSize());
        
        result.put(mDataBuf.array());
        
        result.putInt(FOOTER_MAGIC_NUM);
        
        //result are complete
        
        return result;
    }
}
