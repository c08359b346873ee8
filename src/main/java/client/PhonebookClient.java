/*
 * Speaks OBEX by hand over an RFCOMM socket. connect() opens the socket and performs the OBEX
 * CONNECT, whose connection id then prefixes every request. get() repeats GET while the server
 * answers Continue, and receive() splits each answer into headers and body. getSize() and the lazy
 * pull behind hasNext() both build on pullRequest(), and close() sends DISCONNECT and closes the
 * socket. Socket, streams, connectionId, vcards, next and failed are state shared across calls, so
 * one client serves one reading sequence.
 */
package client;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Reads the phonebook of a Bluetooth device over the Phone Book Access Profile: OBEX over an RFCOMM
 * socket to the device's PBAP server. The first call connects; getSize() asks for the phonebook
 * size, the first hasNext() pulls the whole phonebook and splits it into single vCards.
 */
public class PhonebookClient {

    private static final String TAG = "PhonebookClient";

    private static final UUID PBAP_SERVER = UUID.fromString("0000112f-0000-1000-8000-00805f9b34fb");
    /**
     * Sent as the TARGET header of CONNECT so that the server routes the session to its phonebook
     * service.
     */
    private static final byte[] PBAP_TARGET = {
            0x79, 0x61, 0x35, (byte) 0xf0, (byte) 0xf0, (byte) 0xc5, 0x11, (byte) 0xd8,
            0x09, 0x66, 0x08, 0x00, 0x20, 0x0c, (byte) 0x9a, 0x66 };

    // OBEX opcodes, response codes and header ids
    private static final int CONNECT = 0x80;
    private static final int DISCONNECT = 0x81;
    private static final int GET_FINAL = 0x83;
    private static final int CONTINUE = 0x90;
    private static final int SUCCESS = 0xA0;
    private static final int NAME = 0x01;
    private static final int TYPE = 0x42;
    private static final int TARGET = 0x46;
    private static final int BODY = 0x48;
    private static final int END_OF_BODY = 0x49;
    private static final int APP_PARAMETERS = 0x4C;
    private static final int CONNECTION_ID = 0xCB;

    // PBAP application parameter tags
    private static final int MAX_LIST_COUNT = 0x04;
    private static final int PHONEBOOK_SIZE = 0x08;

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;

    private BluetoothSocket socket;
    private DataInputStream in;
    private OutputStream out;
    /**
     * Null until CONNECT succeeds and again after close(); connect() checks it to skip a second
     * handshake.
     */
    private byte[] connectionId;

    /**
     * Null until the first pull. next is the index of the vCard that nextVcard() returns, and
     * failed marks a pull that threw.
     */
    private List<String> vcards;
    private int next;
    private boolean failed;

    public PhonebookClient(BluetoothAdapter adapter, BluetoothDevice device) {
        this.adapter = adapter;
        this.device = device;
    }

    /**
     * The number of contacts, or -1 when it cannot be read.
     */
    public int getSize() {
        try {
            connect();
            ByteArrayOutputStream request = pullRequest();
            // The MaxListCount parameter (tag 0x04, length 2, value 0) asks the server for the
            // PhonebookSize parameter rather than any vCards.
            header(request, APP_PARAMETERS, new byte[] { MAX_LIST_COUNT, 2, 0, 0 });
            Response response = get(request);
            byte[] parameters = response.headers.get(APP_PARAMETERS);
            // Tag-length-value triplets
            for (int i = 0; parameters != null && i + 1 < parameters.length; i += 2 + (parameters[i + 1] & 0xFF)) {
                if (parameters[i] == PHONEBOOK_SIZE) {
                    // The value is two bytes, big-endian: 0x01 then 0x2C gives 256 + 44 = 300.
                    return ((parameters[i + 2] & 0xFF) << 8) | (parameters[i + 3] & 0xFF);
                }
            }
            Log.e(TAG, "no phonebook size in the answer");
        } catch (IOException e) {
            Log.e(TAG, "reading the phonebook size failed", e);
        }
        return -1;
    }

    /**
     * True while vCards are left; also true after a failed pull, so that nextVcard() reports it.
     */
    public boolean hasNext() {
        if (vcards == null && !failed) {
            // Pulls at most once: after a failure vcards stays null, and failed keeps the pull
            // from running again.
            pullPhonebook();
        }
        return failed || next < vcards.size();
    }

    /**
     * The next vCard, or null when it cannot be read.
     */
    public String nextVcard() {
        if (!hasNext() || failed) {
            return null;
        }
        return vcards.get(next++);
    }

    public void close() {
        try {
            if (connectionId != null) {
                ByteArrayOutputStream request = new ByteArrayOutputStream();
                request.write(CONNECTION_ID);
                request.write(connectionId);
                // Cleared before sending, so a failed disconnect isn't sent twice and a later
                // connect() does a fresh handshake.
                connectionId = null;
                send(DISCONNECT, request.toByteArray());
                // The reply is read only to take it off the stream; its code is not checked.
                receive(0);
            }
        } catch (IOException e) {
            Log.e(TAG, "disconnect failed", e);
        }
        // A separate try, so the socket still closes when the disconnect fails.
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            Log.e(TAG, "closing the socket failed", e);
        }
    }

    private void pullPhonebook() {
        try {
            connect();
            // The whole phonebook arrives as one body, gathered across all Continue parts before
            // it is decoded as UTF-8.
            String phonebook = new String(get(pullRequest()).body.toByteArray(), StandardCharsets.UTF_8);
            // Assigned only after get() returns, so a failed pull leaves vcards null.
            vcards = new ArrayList<>();
            StringBuilder vcard = null;
            // Accepts LF or CRLF line ends. Text outside a BEGIN:VCARD to END:VCARD block is
            // dropped, a BEGIN restarts an open card, and a card lacking END is lost. Lines are
            // rejoined with CRLF, so each stored entry is one complete vCard.
            for (String line : phonebook.split("\r?\n")) {
                if (line.equalsIgnoreCase("BEGIN:VCARD")) {
                    vcard = new StringBuilder();
                }
                if (vcard != null) {
                    vcard.append(line).append("\r\n");
                    if (line.equalsIgnoreCase("END:VCARD")) {
                        vcards.add(vcard.toString());
                        vcard = null;
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "pulling the phonebook failed", e);
            failed = true;
        }
    }

    @SuppressLint("MissingPermission")
    private void connect() throws IOException {
        if (connectionId != null) {
            return;
        }
        if (in == null) {
            // The socket and streams are made only while in is null; later handshakes reuse them.
            socket = device.createRfcommSocketToServiceRecord(PBAP_SERVER);
            socket.connect();
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        }
        // OBEX version 1.0, no flags, largest packet we take
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        request.write(new byte[] { 0x10, 0, (byte) 0xFF, (byte) 0xFF });
        header(request, TARGET, PBAP_TARGET);
        send(CONNECT, request.toByteArray());
        // The answer has version, flags and packet size before its headers
        Response response = receive(4);
        // Without both a success code and a connection id no later request could be addressed, so
        // the connect is treated as failed.
        if (response.code != SUCCESS || response.headers.get(CONNECTION_ID) == null) {
            throw new IOException("OBEX connect refused: " + Integer.toHexString(response.code));
        }
        connectionId = response.headers.get(CONNECTION_ID);
    }

    /**
     * Headers of a PullPhoneBook request for the main phonebook.
     */
    private ByteArrayOutputStream pullRequest() throws IOException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        request.write(CONNECTION_ID);
        // Connection Id uses the four-byte header form, so its id byte is followed straight by the
        // value with no length field.
        request.write(connectionId);
        // Name is an OBEX Unicode header, UTF-16BE with a terminating null; Type below is
        // null-terminated ASCII.
        header(request, NAME, "telecom/pb.vcf\0".getBytes(StandardCharsets.UTF_16BE));
        header(request, TYPE, "x-bt/phonebook\0".getBytes(StandardCharsets.US_ASCII));
        return request;
    }

    /**
     * Sends a GET and gathers the answer, sent in parts while the server says Continue.
     */
    private Response get(ByteArrayOutputStream request) throws IOException {
        Response response = new Response();
        byte[] headers = request.toByteArray();
        while (true) {
            // Only the first GET carries the request headers; later ones are bare 3-byte packets
            // (0x83 0x00 0x03) that ask for the next part.
            send(GET_FINAL, headers);
            Response part = receive(0);
            // Later parts overwrite headers with the same id, while body bytes from every part are
            // appended in order.
            response.headers.putAll(part.headers);
            response.body.write(part.body.toByteArray());
            if (part.code == SUCCESS) {
                return response;
            }
            if (part.code != CONTINUE) {
                throw new IOException("OBEX get failed: " + Integer.toHexString(part.code));
            }
            headers = new byte[0];
        }
    }

    private static void header(ByteArrayOutputStream request, int id, byte[] value) {
        // The length counts the id and the two length bytes: a 4-byte value gives 7, written as
        // 0x00 0x07.
        int length = value.length + 3;
        request.write(id);
        request.write(length >> 8);
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so these two writes give the
        // big-endian length; the value must stay within 65532 bytes.
        request.write(length);
        request.write(value, 0, value.length);
    }

    private void send(int opcode, byte[] headers) throws IOException {
        // A packet has the form of a header: its opcode, its length, then its headers
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        // Reusing header() yields the opcode, the two-byte total length and the headers, so
        // GET_FINAL with 4 header bytes goes out as 0x83 0x00 0x07 and the 4 bytes.
        header(packet, opcode, headers);
        out.write(packet.toByteArray());
        out.flush();
    }

    /**
     * Reads one response packet; its headers start after the given number of bytes.
     */
    private Response receive(int i) throws IOException {
        Response response = new Response();
        response.code = in.readUnsignedByte();
        // The packet length includes the code byte and the two length bytes just read, hence minus
        // 3.
        byte[] packet = new byte[in.readUnsignedShort() - 3];
        in.readFully(packet);
        // i starts past any fixed fields: 0 for ordinary replies, 4 for the CONNECT reply.
        while (i < packet.length) {
            int id = packet[i] & 0xFF;
            // The two high bits of the id give the form: text or bytes with a length, one byte, four bytes
            int length = id >> 6 == 2 ? 2 : id >> 6 == 3 ? 5 : ((packet[i + 1] & 0xFF) << 8) | (packet[i + 2] & 0xFF);
            int start = id >> 6 >= 2 ? i + 1 : i + 3;
            byte[] value = Arrays.copyOfRange(packet, start, i + length);
            // Body and End-of-Body both feed the body stream, so a body split over headers or
            // packets stays whole.
            if (id == BODY || id == END_OF_BODY) {
                response.body.write(value);
            } else {
                response.headers.put(id, value);
            }
            i += length;
        }
        return response;
    }

    /**
     * One assembled answer: the last response code, headers by id and all body bytes.
     */
    private static class Response {
        int code;
        final Map<Integer, byte[]> headers = new HashMap<>();
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
    }
}
