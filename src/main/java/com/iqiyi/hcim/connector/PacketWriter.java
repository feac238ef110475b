package com.iqiyi.hcim.connector;

import android.util.Log;

import com.iqiyi.hcim.utils.AppContextUtil;
import com.iqiyi.hcim.utils.NetworkUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PacketWriter extends BufferedOutputStream {
    private boolean encrypt;

    /**
     * The encrypt flag is fixed per writer and only affects sendText; sendPacket sends whatever
     * the packet encodes.
     */
    public PacketWriter(OutputStream out, boolean encrypt) {
        super(out);
        this.encrypt = encrypt;
    }

    /**
     * 根据需要添加包头后发送文本
     */
    public void sendText(String packet) throws IOException {
        try {
            // Encoded once up front so the header's body length counts UTF-8 bytes, not
            // characters: "你好" is 2 chars but 6 bytes.
            byte[] bytes = packet.getBytes("UTF-8");

            if (encrypt) {
                // The header is built only in encrypt mode and goes in front of the body. Without
                // encrypt, raw UTF-8 text is written with no framing.
                PacketHeader header = PacketHeader.createText(1, packet);
                header.setBodyLength(bytes.length);
                bytes = NetworkUtils.combine(header.encode(), bytes);
            }

            // The stream is buffered and nothing here flushes it, so bytes may sit until the
            // caller flushes. An I/O failure is printed and rethrown to the caller.
            this.write(bytes);
            Log.i("CONNECTOR", "Sent(" + bytes.length + "): " + NetworkUtils.toHex(bytes));
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendPacket(Packet packet) throws IOException {
        try {
            byte[] bytes = packet.encode();

            this.write(bytes);

            // The key is saved after the write, so it is stored only if the write succeeds.
            if (packet instanceof EncryptedMessage) {
                AppContextUtil.saveKey(((EncryptedMessage) packet).getKey());
            }

            Log.i("CONNECTOR", "Sent(" + bytes.length + "): " + packet.toString());
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
