// Stand-in for the other phone's PBAP server (Phone Book Access Profile over OBEX), for runs and tests: on its own
// thread it reads the OBEX requests the app writes to the Bluetooth socket and answers them: CONNECT to the PBAP
// target with a connection id, PullPhoneBook of telecom/pb.vcf with MaxListCount 0 with the PhonebookSize it is told
// to report, without it with the vCards it is given, the body in parts; DISCONNECT. It ends once the socket, having
// been connected, is closed.
package device;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhonebookServer extends Thread {

    private static final byte[] PBAP_TARGET = {
            0x79, 0x61, 0x35, (byte) 0xf0, (byte) 0xf0, (byte) 0xc5, 0x11, (byte) 0xd8,
            0x09, 0x66, 0x08, 0x00, 0x20, 0x0c, (byte) 0x9a, 0x66 };
    private static final byte[] CONNECTION_ID = { 0, 0, 0, 1 };
    /**
     * Every packet is kept to 255 bytes, well below the 65535 OBEX allows, so bodies come in many
     * small parts: with 255, each part carries 249 bytes of vCard.
     */
    private static final int MAX_PACKET = 255;

    private final BluetoothSocket socket;
    private final DataInputStream requests;
    private final OutputStream answers;
    private final byte[] phonebook;
    private final int size;

    private int packetSize = MAX_PACKET;
    private int sent = -1;
    private boolean opened;

    /**
     * requests: what the app writes to the socket; answers: what it will read. size is the
     * PhonebookSize reported, which may differ from the number of vCards served.
     */
    public PhonebookServer(BluetoothSocket socket, InputStream requests, OutputStream answers,
            List<String> vcards, int size) {
        super("PhonebookServer");
        setDaemon(true);
        this.socket = socket;
        this.requests = new DataInputStream(requests);
        this.answers = answers;
        this.phonebook = String.join("", vcards).getBytes(StandardCharsets.UTF_8);
        this.size = size;
    }

    @Override
    public void run() {
        try {
            while (waitForRequest()) {
                int opcode = requests.readUnsignedByte();
                byte[] packet = new byte[requests.readUnsignedShort() - 3];
                requests.readFully(packet);
                if (opcode == 0x80) {
                    // version, flags, then the largest packet the client takes
                    packetSize = Math.min(MAX_PACKET, ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF));
                    connect(headers(packet, 4));
                } else if (opcode == 0x83) {
                    get(headers(packet, 0));
                } else if (opcode == 0x81) {
                    answer(0xA0, new byte[0]);
                } else {
                    // SETPATH, ABORT and any other request get Not Implemented, whereas a PBAP
                    // server browses folders with SETPATH and accepts ABORT.
                    answer(0xD1, new byte[0]);
                }
            }
        } catch (IOException | InterruptedException e) {
            Log.w("PhonebookServer", "ended: " + e);
        }
    }

    /**
     * Waits for the next request; false once the socket has been connected and closed.
     */
    private boolean waitForRequest() throws IOException, InterruptedException {
        while (requests.available() == 0) {
            if (socket.isConnected()) {
                opened = true;
            } else if (opened) {
                return false;
            }
            Thread.sleep(10);
        }
        opened = true;
        return true;
    }

    private void connect(Map<Integer, byte[]> headers) throws IOException {
        if (!Arrays.equals(PBAP_TARGET, headers.get(0x46))) {
            answer(0xC6, new byte[] { 0x10, 0, 0, (byte) MAX_PACKET });
            return;
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        answer.write(new byte[] { 0x10, 0, 0, (byte) MAX_PACKET });
        answer.write(0xCB);
        answer.write(CONNECTION_ID);
        header(answer, 0x4A, PBAP_TARGET);
        answer(0xA0, answer.toByteArray());
    }

    private void get(Map<Integer, byte[]> headers) throws IOException {
        if (sent < 0) {
            byte[] name = headers.get(0x01);
            // Only the main phonebook is served; call histories, SIM phonebooks and vCard listings
            // get Not Found, though a PBAP server offers them.
            if (name == null || !new String(name, StandardCharsets.UTF_16BE).equals("telecom/pb.vcf\0")) {
                answer(0xC4, new byte[0]);
                return;
            }
            byte[] parameters = headers.get(0x4C);
            // Tag-length-value triplets; MaxListCount (tag 4) 0 asks for the size only
            for (int i = 0; parameters != null && i + 1 < parameters.length; i += 2 + (parameters[i + 1] & 0xFF)) {
                if (parameters[i] == 0x04 && parameters[i + 2] == 0 && parameters[i + 3] == 0) {
                    ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    header(answer, 0x4C, new byte[] { 0x08, 2, (byte) (size >> 8), (byte) size });
                    answer(0xA0, answer.toByteArray());
                    return;
                }
            }
            // Format, PropertySelector and the other application parameters are ignored, so the
            // vCards go out as given rather than in the asked version or with only the asked
            // fields.
            sent = 0;
        }
        // One part a packet: Continue with a body while more is left, Success with the end of body last
        int length = Math.min(phonebook.length - sent, packetSize - 6);
        boolean last = sent + length == phonebook.length;
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        header(answer, last ? 0x49 : 0x48, Arrays.copyOfRange(phonebook, sent, sent + length));
        sent = last ? -1 : sent + length;
        answer(last ? 0xA0 : 0x90, answer.toByteArray());
    }

    private static Map<Integer, byte[]> headers(byte[] packet, int i) {
        Map<Integer, byte[]> headers = new HashMap<>();
        while (i < packet.length) {
            int id = packet[i] & 0xFF;
            // The two high bits of the id give the form: text or bytes with a length, one byte, four bytes
            int length = id >> 6 == 2 ? 2 : id >> 6 == 3 ? 5 : ((packet[i + 1] & 0xFF) << 8) | (packet[i + 2] & 0xFF);
            int start = id >> 6 >= 2 ? i + 1 : i + 3;
            headers.put(id, Arrays.copyOfRange(packet, start, i + length));
            i += length;
        }
        return headers;
    }

    private static void header(ByteArrayOutputStream packet, int id, byte[] value) {
        packet.write(id);
        packet.write((value.length + 3) >> 8);
        packet.write(value.length + 3);
        packet.write(value, 0, value.length);
    }

    private void answer(int code, byte[] headers) throws IOException {
        // A packet has the form of a header: its response code, its length, then its headers
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        header(packet, code, headers);
        answers.write(packet.toByteArray());
        answers.flush();
    }
}
