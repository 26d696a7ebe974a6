/*
 * Holds a signature as strokes of points and converts it to and from a compact binary form, which
 * toString wraps in Base64 and the String constructor decodes. The form is a short width, a short
 * height and a short stroke count, then each stroke's point count and its points relative to the
 * padded minimum x and y. Parse reverses the layout, picking byte or short reads from the stored
 * dimensions.
 */
package com.renvaro.common;

import android.graphics.Point;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SignatureData {
    /**
     * getStrokes returns this list itself, so changes made outside reach what toBytes writes.
     */
    private List<SignatureStroke> strokes = new ArrayList<SignatureStroke>();
    private short height;
    private short width;

    public SignatureData() {
    }

    /**
     * Parsing appends to the strokes list and replaces width and height with the stored header,
     * which may be the scaled 600 by 200.
     */
    public SignatureData(String value) {
        parse(value);
    }

    public List<SignatureStroke> getStrokes() {
        return strokes;
    }

    public short getWidth() {
        return width;
    }

    public void setWidth(short value) {
        width = value;
    }

    public short getHeight() {
        return height;
    }

    public void setHeight(short value) {
        height = value;
    }

    public boolean isEmpty() {
        return strokes.size() == 0;
    }

    public void addStroke(SignatureStroke stroke) {
        strokes.add(stroke);
    }

    public void clear() {
        strokes.clear();
    }

    @Override
    public String toString() {
        return Base64.encodeToString(toBytes(), Base64.DEFAULT);
    }

    public byte[] toBytes() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] rtn;
        // An IOException while writing yields an empty array instead of propagating.
        try {
            short maxX = Short.MIN_VALUE;
            short maxY = Short.MIN_VALUE;
            short minY = Short.MAX_VALUE;
            short minX = Short.MAX_VALUE;

            // Find min and max
            for (SignatureStroke stroke : strokes) {
                for (Point coord : stroke.getPoints()) {
                    if (coord.x < minX) minX = (short) coord.x;
                    if (coord.x > maxX) maxX = (short) coord.x;

                    if (coord.y < minY) minY = (short) coord.y;
                    if (coord.y > maxY) maxY = (short) coord.y;
                }
            }

            short preWidth = (short) (maxX - minX);
            short preHeight = (short) (maxY - minY);

            // Adjust the bounds so that the width is 3 times the height
            if ((preHeight * 3) < preWidth) {
                // The height is padded evenly to a third of the width; for example, a 300 by 40
                // box gains (100 - 40)/2 = 30 above and below, giving 300 by 100.
                minY -= (((preWidth / 3) - preHeight) / 2);
                maxY += (((preWidth / 3) - preHeight) / 2);
            } else {
                // Otherwise the width is padded evenly to three times the height; for example, 90
                // by 50 gains (150 - 90)/2 = 30 per side, giving 150 by 50.
                minX -= (((preHeight * 3) - preWidth) / 2);
                maxX += (((preHeight * 3) - preWidth) / 2);
            }

            // These locals hide the fields, so the header comes from the point bounds, not from
            // setWidth or setHeight.
            short width = (short) (maxX - minX);
            short height = (short) (maxY - minY);

            // If wider than 600 then scale down to 600 x 200
            if (width > 600) {
                stream.write(BitConverter.getBytes((short) 600));
                stream.write(BitConverter.getBytes((short) 200));

                // Strokes
                stream.write(BitConverter.getBytes((short) strokes.size()));
                for (SignatureStroke stroke : strokes) {
                    stream.write(BitConverter.getBytes(stroke.getPointCount()));
                    for (Point coord : stroke) {
                        // x is rescaled to 0..600 as a short; for example, with width 900 an
                        // offset of 450 becomes 450*600/900 = 300.
                        stream.write(BitConverter.getBytes((short) ((coord.x - minX) * 600 / width)));
                        // y is rescaled to 0..200 in one byte; values above 127 keep their bits,
                        // and parse masks them with 0xff.
                        stream.write((byte) ((coord.y - minY) * 200 / height));
                    }
                }
                return stream.toByteArray();
            }

            // Size within range
            stream.write(BitConverter.getBytes(width));
            stream.write(BitConverter.getBytes(height));

            // Strokes
            stream.write(BitConverter.getBytes((short) strokes.size()));
            for (SignatureStroke stroke : strokes) {
                stream.write(BitConverter.getBytes(stroke.getPointCount()));
                for (Point coord : stroke) {
                    // Parse applies the same width test to read x as one byte or as a short.
                    if (width < 256) {
                        stream.write((byte) (coord.x - minX));
                    } else {
                        stream.write(BitConverter.getBytes((short) (coord.x - minX)));
                    }
                    // y fits one byte here because width is at most 600 and the padding keeps
                    // height near a third of it, so at most 200.
                    stream.write((byte) (coord.y - minY));
                }
            }
            rtn = stream.toByteArray();
        } catch (IOException ex) {
            // failed ... no signature
            rtn = new byte[0];
        } finally {
            try {
                stream.close();
            } catch (IOException ex) {
            }
        }
        return rtn;
    }

    private void parse(String data) {
        // parse data into a collection of signatures
        byte[] bytes;
        // Malformed Base64 is reported as an IllegalArgumentException with a format message.
        try {
            // base64 decode the data in memory
            bytes = Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException ex) {
            // not a valid base64 string
            throw new IllegalArgumentException("Invalid string format for Signature");
        }
        // parse the base64 as the signature file format
        BinaryReader reader = new BinaryReader(new ByteArrayInputStream(bytes));
        // Reader failures are rethrown as IllegalArgumentException with the cause attached;
        // strokes read before the failure stay in the list.
        try {
            width = reader.readShort();
            height = reader.readShort();
            int strokeCount = reader.readShort();

            for (int strokeIndex = 0; strokeIndex < strokeCount; strokeIndex++) {
                SignatureStroke stroke = new SignatureStroke();
                int coordCount = reader.readShort();
                // The first point is read before the loop, so each stroke consumes at least one
                // point even when its count is 0.
                int x = width < 256 ? reader.readByte() & 0xff : reader.readShort();
                int y = height < 256 ? reader.readByte() & 0xff : reader.readShort();
                stroke.addPoint(new Point(x, y));
                for (int coordIndex = 1; coordIndex < coordCount; coordIndex++) {
                    x = width < 256 ? reader.readByte() & 0xff : reader.readShort();
                    y = height < 256 ? reader.readByte() & 0xff : reader.readShort();
                    stroke.addPoint(new Point(x, y));
                }
                strokes.add(stroke);
            }
        } catch (IllegalStateException ex) {
            // not a valid byte format for this class
            throw new IllegalArgumentException("Invalid string format for Signature", ex);
        } catch (IOException ex) {
            // not a valid byte format for this class
            throw new IllegalArgumentException("Invalid string format for Signature", ex);
        } finally {
            try {
                reader.close();
            } catch (IOException ex) {
            }
        }
    }
}
