package app.codec;

final class ExtendedAsciiEncoder extends BaseEncoder {

    @Override
    int encodeChar(char chr, StringBuilder buffer) {
        int ch = chr;
        if (ch == ' ') {
            buffer.append((char) (ch = 3));
            return 1;
        } else if (ch >= '0' && ch <= '9') {
            buffer.append((char) (ch - 44));
            return 1;
        } else if (ch >= 'a' && ch <= 'z') {
            buffer.append((char) (ch - 83));
            return 1;
        }
        if (ch < ' ') {
            buffer.append((char) 0);
            buffer.append((char) ch);
        } else if (ch >= '!' && ch <= '/') {
            buffer.append((char) 1);
            buffer.append((char) (ch -= 33));
        } else if (ch >= ':' && ch <= '@') {
            buffer.append((char) 1);
            buffer.append((char) (ch -= 43));
        } else if (ch >= '[' && ch <= '_') {
            buffer.append((char) 1);
            buffer.append((char) (ch -= 69));
        } else if (ch == '`') {
            buffer.append((char) 2);
            buffer.append((char) (ch -= 96));
        } else if (ch >= 'A' && ch <= 'Z') {
            buffer.append((char) 2);
            buffer.append((char) (ch -= 64));
        } else if (ch >= '{' && ch <= '\u007f') {
            buffer.append((char) 2);
            buffer.append((char) (ch -= 96));
        } else {
            // upper shift, then encode the character minus 128
            buffer.append("\u0001\u001e");
            return 2 + encodeChar((char) (ch -= 128), buffer);
        }
        return 2;
    }

    @Override
    public int getGroupSize() {
        return 2;
    }
}
