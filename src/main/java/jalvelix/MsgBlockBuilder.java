/*
 * Builds one message in the inherited data buffer, in one of two layouts: a 5-byte short form, or
 * an extended form whose 11-byte header holds a message id, a command byte and a length-prefixed
 * payload. A start method allocates the buffer and sets pos, so it must run before the setters and
 * appends. The setters overwrite fixed header positions, and the inherited append methods grow the
 * buffer after the header. build writes the command into byte 9 only in the extended form and
 * returns the buffer itself.
 */
package jalvelix;

import rogo.iot.module.platform.utils.ByteUtil;

public class MsgBlockBuilder extends MsgBlockBuilderBase
{
    private final String blockName = "MsgBlockBuilder";
    private byte command;
    /**
     * writeHeader copies this after the header and stores its length in byte 10, so it must be set
     * before a start method to take effect.
     */
    protected byte[] payload = new byte[] { 0x00, 0x01 };
    /**
     * writeHeader and reset overwrite this; when it is false, build, setMsgId and
     * setCommandChecked leave bytes 7 to 9 alone.
     */
    private boolean extended = true;


    public MsgBlockBuilder()
    {
        this.command = 13;
    }


    public MsgBlockBuilder(byte command)
    {
        this.command = command;
    }


    public MsgBlockBuilder(byte command, byte[] payload)
    {
        this.command = command;
        this.payload = payload;
    }


    public void setPayload(final byte[] payLoad)
    {
        this.payload = payLoad;
    }

    public void setCommand(final byte command)
    {
        this.command = command;
    }


    /**
     * Clears the buffer and the cursor but keeps command and payload; a start method must follow
     * before any setter that writes fixed bytes.
     */
    public MsgBlockBuilderBase reset()
    {
        this.data = new byte[0];
        this.pos = 0;
        this.extended = false;
        return this;
    }


    /**
     * Any msgIdShort other than -1 selects the extended layout; -1 gives the same result as
     * startBlockNoExt.
     */
    public MsgBlockBuilder startBlock(byte b0, byte b1, byte b2, int msgIdShort)
    {
        writeHeader(b0, b1, b2, msgIdShort);
        return this;
    }


    public MsgBlockBuilder startBlockNoExt(byte b0, byte b1, byte b2)
    {
        writeHeader(b0, b1, b2, -1);
        return this;
    }


    /**
     * Both layouts are at least 5 bytes, so bytes 3 and 4 exist after either start method; here
     * one value fills both bytes, unlike setValues.
     */
    public MsgBlockBuilderBase setValue16(int value)
    {
        this.data[3] = ByteUtil.getUShortB0(value);
        this.data[4] = ByteUtil.getUShortB1(value);
        return this;
    }

    public MsgBlockBuilderBase setValues(int value3, int value4)
    {
        this.data[3] = ByteUtil.getUByte(value3);
        this.data[4] = ByteUtil.getUByte(value4);
        return this;
    }


    public MsgBlockBuilderBase setBytes34(byte b3, byte b4)
    {
        this.data[3] = b3;
        this.data[4] = b4;
        return this;
    }


    /**
     * Does nothing in the short layout, which has no id field.
     */
    public MsgBlockBuilder setMsgId(int msgIdShort)
    {
        if(this.extended)
        {
            this.data[7] = ByteUtil.getUShortB0(msgIdShort);
            this.data[8] = ByteUtil.getUShortB1(msgIdShort);
        }
        return this;
    }

    @Override
    public byte[] build()
    {
        if(this.extended)
        {
            this.data[9] = this.command;
            return data;
        }
        else
        {
            return data;
        }
    }


    /**
     * Only 13, 15, 16, 17, 18 and 20 are kept; any other value, e.g. 14, puts 0 in byte 9. The
     * command field is unchanged, so a later build overwrites byte 9 with it.
     */
    public byte[] setCommandChecked(byte cmd)
    {
        if(this.extended)
        {
            switch (cmd)
            {
                case 13:
                case 15:
                case 16:
                case 17:
                case 18:
                case 20:
                    this.data[9] = cmd;
                    break;
                default:
                    this.data[9] = 0x00;
                    break;
            }
            return data;
        }
        else
        {
            return data;
        }
    }


    // Smart, trigger and ping fields; only the device reads these blocks.
    public MsgBlockBuilderBase appendSmartCmdHeader(int smartId, int eid, int rootEid, int protoCtl, int filter, int count)
    {
        // Six shorts under tag 84: 2 header bytes plus 12 value bytes, 14 in all.
        return appendInts84(smartId, eid, rootEid, protoCtl, filter, count);
    }

    public MsgBlockBuilderBase appendTargetCmd(int[] cmd)
    {
        return appendInts87(cmd);
    }

    public MsgBlockBuilderBase appendAckTarget(int smartId, int eid)
    {
        return appendInts82(smartId, eid);
    }

    public MsgBlockBuilderBase appendTriggerValue(int newValue, int oldValue)
    {
        return appendInts83(newValue, oldValue);
    }

    public MsgBlockBuilderBase appendTriggerHeader(int type, int smartId, int smartType, int subType, int eid, int elm, int condition, int cfm)
    {
        return appendInts90(type, smartId, smartType, subType, eid, elm, condition, cfm);
    }

    public MsgBlockBuilderBase appendTriggerBody(int... values)
    {
        return appendInts91(values);
    }

    public MsgBlockBuilderBase appendTriggerExt(int elm, int condition)
    {
        return appendInts93(elm, condition);
    }

    public MsgBlockBuilderBase appendDeviceRef(int eid, int rootEid, int elm)
    {
        return appendInts81(eid, rootEid, elm);
    }

    public MsgBlockBuilderBase appendTimeCfg(int... values)
    {
        return appendInts96(values);
    }

    public MsgBlockBuilderBase appendTimeJob(int... values)
    {
        return appendInts97(values);
    }

    public MsgBlockBuilderBase setPingFields(int eid, int sdLock, int sdBcMax, int powerLine, int dropOut)
    {
        // Writes two records: the eid under tag 64, then the other four values as shorts under tag
        // 94.
        appendShort64(eid);
        return appendInts94(sdLock, sdBcMax, powerLine, dropOut);
    }


    /**
     * Bytes 3 to 6 of the extended header start as zero, and byte 9 waits for build or
     * setCommandChecked. Example: the default two-byte payload gives a 13-byte buffer with byte 10
     * = 2 and pos = 13, where appends continue.
     */
    private void writeHeader(byte b0, byte b1, byte b2, int msgIdShort)
    {
        this.extended = msgIdShort != -1;
        if(this.extended)
        {
            // 11-byte header: bytes 7-8 message id, byte 9 command, byte 10 payload length, then the payload
            this.data = new byte[11 + this.payload.length];
            this.data[0] = b0;
            this.data[1] = b1;
            this.data[2] = b2;
            this.data[7] = ByteUtil.getUShortB0(msgIdShort);
            this.data[8] = ByteUtil.getUShortB1(msgIdShort);
            this.data[10] = ByteUtil.getUByte(this.payload.length);
            this.pos = 11;
            for(byte p:this.payload)
            {
                this.data[this.pos] = p;
                ++this.pos;
            }
        }
        else
        {
            this.data = new byte[5];
            this.data[0] = b0;
            this.data[1] = b1;
            this.data[2] = b2;
            this.data[3] = 0x00;
            this.data[4] = 0x00;
            this.pos = 5;
        }
    }
}
