/*
 * Maps characters from a small set (carriage return, asterisk, greater-than, space, digits,
 * capitals) to values 0 to 39 and hands them to writeCodewords in groups of three. encode moves
 * the shared EncodeState position per character and switches to mode 0 once countEncodable stops
 * reporting a full group ahead. finish rewinds the position over values still buffered.
 */
package app.codec;

final class AlphanumericEncoder extends BaseEncoder {

    @Override
    public void encode(EncodeState state) {
        StringBuilder tmp = new StringBuilder();
        while (state.hasNext()) {
            char c = state.nextChar();
            state.position++;

            encodeChar(c, tmp);

            int count = tmp.length() % 3;
            if (count == 0) {
                writeCodewords(state, tmp);
                int newMode = EncodeUtils.countEncodable(state.getChars(), state.position, getGroupSize());
                if (newMode != getGroupSize()) {
                    state.setMode(0);
                    break;
                }
            }
        }

        finish(state, tmp);
    }

    @Override
    int encodeChar(char chr, StringBuilder buffer) {
        int ch = chr;
        if (ch >= '0' && ch <= '9') {
            // Digits map to 4 to 13 and capitals to 14 to 39, e.g. '7' gives 55 - 48 + 4 = 11 and
            // 'C' gives 67 - 65 + 14 = 16.
            buffer.append((char) (ch - 48 + 4));
        } else if (ch >= 'A' && ch <= 'Z') {
            buffer.append((char) (ch - 65 + 14));
        } else {
            switch (ch) {
                case 32:
                    buffer.append((char) 3);
                    break;
                case 42:
                    buffer.append((char) 1);
                    break;
                case 62:
                    buffer.append((char) 2);
                    break;
                case 13:
                    buffer.append((char) 0);
                    break;
                default:
                    EncodeUtils.reportInvalid(chr);
                    break;
            }
        }
        return 1;
    }

    @Override
    public int getGroupSize() {
        return 3;
    }

    @Override
    void finish(EncodeState state, StringBuilder buffer) {
        state.resetSymbolInfo();

        int dataCodewordsRemaining = state.getSymbolInfo().getDataCapacity() - state.getCodewordCount();

        int pos = buffer.length();
        // Each buffered value stands for one character, so the position steps back by the buffer
        // length.
        state.position -= pos;

        // 0xFE is skipped only when at most one character and at most one data codeword remain and
        // the two counts are equal.
        if (state.getRemainingChars() > 1 || dataCodewordsRemaining > 1
                || state.getRemainingChars() != dataCodewordsRemaining) {
            state.writeCodeword('\u00fe');
        }
        if (state.getNewEncoding() < 0) {
            state.setMode(0);
        }
    }
}
