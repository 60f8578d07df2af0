/*
 * Uploads one bitmap per character code to a printer, for the codes 160 through 255 in ascending
 * order, by driving an already open MyIoPrinter through esc() and write() calls. The single static
 * method keeps no state, so each call sends the whole set again from the start. Every upload has
 * the same shape: an escape, four header values, then a 48-byte array. The printer sees these
 * parts in exactly that order, block after block. An IOException thrown by any of these calls ends
 * the run where it happens and reaches the caller, because nothing here catches it.
 */
package gr.cyralix.ktel.common.io.printer;

import java.io.IOException;

/**
 * Has no fields and no instance methods, so it only serves as a home for uploadGreek; there is no
 * state to set up before calling it.
 */
public class DatecsGreekCharacters {

    // ESC & 02 <ascii> <ascii>
    // Each glyph is 48 bytes: 24 rows of 2 bytes.
    public static void uploadGreek(MyIoPrinter printer) throws IOException {

        // The method is one long straight-line sequence with no loop or lookup table. For each
        // code it calls esc(), writes 38 and 2, writes the code twice, then writes the bitmap
        // array. Adding or changing a glyph means editing that code's own block and keeping all
        // five header writes in place. Dropping or reordering any of them would shift every later
        // byte the printer reads by that amount. Nothing is flushed or closed here, so buffering
        // and closing are left to MyIoPrinter and whoever calls this method.
        printer.esc();
        // 38 is the ASCII code of '&', the second byte of the sequence in the header comment. It
        // is cast to char here, while the header values after it are plain int literals, so which
        // write overload runs for each depends on MyIoPrinter.
        printer.write((char) 38);
        // The value 2 fills the 02 position of the command. Every block in the method writes this
        // same value, so it does not change with the character code.
        printer.write(2);
        // 160 is the first code uploaded. The following blocks raise it by one each time up to
        // 255, covering the top 96 of the 256 single-byte values.
        printer.write(160);
        // The code is written a second time to fill the second <ascii> slot. Every block writes
        // the same value into both slots, so each command carries exactly one code and is followed
        // by exactly one bitmap.
        printer.write(160);
        // This array is grouped as twelve lines of four bytes instead of twenty-four pairs. The
        // printer only sees the flat run of 48 zero bytes, so the grouping in the source changes
        // nothing about what is sent.
        printer.write(new byte[]{
                0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0
        });

        // The block for code 161 begins the two-values-per-line layout that every later block
        // follows. Within a pair, the first value is sent before the second, so the reading order
        // in the source is also the order of bytes on the wire.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(161);
        printer.write(161);
        // Every value in this array fits in a signed Java byte, so no casts are needed. Java byte
        // literals only range from -128 to 127, so any later row value above 127 must carry an
        // explicit (byte) cast to compile.
        printer.write(new byte[]{
                2, 0,
                4, 0,
                12, 0,
                12, 0,
                14, 0,
                14, 0,
                14, 0,
                14, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 162. Like 161, it uses only small values (14, 6, 4, 8) in the first byte of its
        // nonzero pairs and zero in the second, so the whole initializer compiles without a cast.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(162);
        printer.write(162);
        printer.write(new byte[]{
                14, 0,
                14, 0,
                14, 0,
                14, 0,
                6, 0,
                4, 0,
                4, 0,
                8, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 163 is the first block whose array needs casts, because its second bytes include
        // 0b11000000, which is above the byte limit of 127.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(163);
        printer.write(163);
        // (byte) 0b11000000 is the int 192; narrowing it to byte keeps only the low eight bits, so
        // the stored value is -64 while the bit pattern stays 11000000.
        printer.write(new byte[]{
                3, (byte) 0b11000000,
                7, (byte) 0b11000000,
                12, 0,
                12, 0,
                12, 0,
                12, 0,
                12, 0,
                12, 0,
                63, 0,
                63, 0,
                12, 0,
                12, 0,
                12, 0,
                12, 0,
                12, 0,
                12, 0,
                24, 0,
                24, 0,
                63, (byte) 0b11000000,
                63, (byte) 0b11000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // The array for code 164 is byte-for-byte identical to the ones sent later for 165, 170,
        // 174, 210 and 255. Each is still uploaded separately, because every code gets its own
        // command and its own array.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(164);
        printer.write(164);
        // 0b01000000 is 64 and fits in a byte, so it is written without a cast, while 0b11000000
        // on the neighbouring rows is 192 and needs one. Whether a row is cast or not depends only
        // on Java's literal range, not on anything the printer requires.
        printer.write(new byte[]{
                0, 0,
                0, 0,
                63, (byte) 0b11000000,
                63, (byte) 0b11000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                63, (byte) 0b11000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Sends the same 48 bytes as code 164, but under code 165. Each block builds its own new
        // byte[] literal, so changing one of these repeated arrays leaves the others as they are.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(165);
        printer.write(165);
        printer.write(new byte[]{
                0, 0,
                0, 0,
                63, (byte) 0b11000000,
                63, (byte) 0b11000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                63, (byte) 0b11000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 166 uses only the value 6 in the first byte and 0 in the second, so no casts
        // appear. The zero pairs between its two runs of 6 count toward the 48 bytes and have to
        // stay to keep that length.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(166);
        printer.write(166);
        printer.write(new byte[]{
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                0, 0,
        });

        // Code 167 uses 0b10000000, which is 128, one past the largest byte value of 127. It needs
        // the cast and is stored as -128, the smallest byte value.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(167);
        printer.write(167);
        printer.write(new byte[]{
                15, 0,
                31, (byte) 0b10000000,
                48, (byte) 0b10000000,
                48, (byte) 0b10000000,
                48, 0,
                56, 0,
                56, 0,
                30, 0,
                31, 0,
                49, (byte) 0b10000000,
                48, (byte) 0b11000000,
                48, (byte) 0b11000000,
                56, (byte) 0b11000000,
                28, (byte) 0b11000000,
                28, (byte) 0b11000000,
                15, (byte) 0b10000000,
                3, (byte) 0b10000000,
                3, (byte) 0b10000000,
                1, (byte) 0b11000000,
                0, (byte) 0b11000000,
                32, (byte) 0b11000000,
                63, (byte) 0b10000000,
                31, 0,
                0, 0,
        });

        // Code 168 has nonzero values only in its first two pairs; the other 22 pairs are zero.
        // Those zero pairs are still written, so the printer gets the full 48 bytes here as in
        // every other block.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(168);
        printer.write(168);
        printer.write(new byte[]{
                25, (byte) 0b10000000,
                25, (byte) 0b10000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // 0b0 is just zero written in binary, so the pair 15, 0b0 sends the bytes 15 and 0, the
        // same as 15, 0 written in other blocks.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(169);
        printer.write(169);
        // 0b01100000 is 96, 0b00100000 is 32 and 103 and 79 are below 128, so the only casts
        // needed in this array are on the 0b10000000 second bytes.
        printer.write(new byte[]{
                15, 0b0,
                16, (byte) 0b10000000,
                32, 0b01000000,
                32, 0b01000000,
                103, 0b01100000,
                79, 0b00100000,
                79, 0b00100000,
                88, 0b00100000,
                88, 0b00100000,
                88, 0b00100000,
                88, 0b00100000,
                88, 0b00100000,
                92, 0b00100000,
                79, 0b00100000,
                79, 0b00100000,
                39, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                16, (byte) 0b10000000,
                15, 0b0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 170 repeats the array already sent for 164 and 165.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(170);
        printer.write(170);
        printer.write(new byte[]{
                0, 0,
                0, 0,
                63, (byte) 0b11000000,
                63, (byte) 0b11000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                63, (byte) 0b11000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 171: the values 51 and 102 are both below 128, so only the rows whose second byte
        // has its top bit set, such as 0b11000000, need the cast.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(171);
        printer.write(171);
        printer.write(new byte[]{
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                4, 0b01000000,
                12, (byte) 0b11000000,
                25, (byte) 0b10000000,
                51, 0,
                51, 0,
                102, 0,
                51, 0,
                51, 0,
                25, (byte) 0b10000000,
                12, (byte) 0b11000000,
                12, (byte) 0b11000000,
                4, 0b01000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 172: 127 is the largest value a byte literal can take without a cast; its partner
        // 0b11100000 is 224, so it is cast and stored as 224 - 256 = -32.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(172);
        printer.write(172);
        printer.write(new byte[]{
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                127, (byte) 0b11100000,
                127, (byte) 0b11100000,
                127, (byte) 0b11100000,
                0, 0b01100000,
                0, 0b01100000,
                0, 0b01100000,
                0, 0b01100000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 173. Blocks differ only in their two code writes and their array. When copying a
        // block to add another code, both code writes must be changed together so they stay equal,
        // as they are in every block here.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(173);
        printer.write(173);
        printer.write(new byte[]{
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                63, (byte) 0b11000000,
                63, (byte) 0b11000000,
                63, (byte) 0b11000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 174 again sends the array first used for 164.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(174);
        printer.write(174);
        printer.write(new byte[]{
                0, 0,
                0, 0,
                63, (byte) 0b11000000,
                63, (byte) 0b11000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                63, (byte) 0b11000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 175 has nonzero values only in pairs 11 and 12, which use 127 and 224 like code
        // 172. If a row were dropped from this initializer, the array would be 46 bytes, and the
        // next block's escape and header would be sent where bitmap bytes were expected.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(175);
        printer.write(175);
        printer.write(new byte[]{
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                127, (byte) 0b11100000,
                127, (byte) 0b11100000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 176: the pair 25, (byte) 0b10000000 sends 25 and -128. The second value needs the
        // cast, while 25 and 16 in the first position need none.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(176);
        printer.write(176);
        printer.write(new byte[]{
                15, 0,
                25, (byte) 0b10000000,
                16, (byte) 0b10000000,
                16, (byte) 0b10000000,
                16, (byte) 0b10000000,
                25, (byte) 0b10000000,
                25, (byte) 0b10000000,
                15, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 177. Every block passes a new byte[]{...} straight to write, so a fresh array is
        // created for each call and then dropped. The trailing comma after the last element is
        // legal in a Java array initializer and adds no element.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(177);
        printer.write(177);
        printer.write(new byte[]{
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                127, (byte) 0b11100000,
                127, (byte) 0b11100000,
                127, (byte) 0b11100000,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                0, 0,
                0, 0,
                127, (byte) 0b11100000,
                127, (byte) 0b11100000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 178: 33 is 0b00100001 and is below 128, so it reads the same as a signed or an
        // unsigned byte. Any value under 128 can be written in decimal or binary without changing
        // what is sent.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(178);
        printer.write(178);
        printer.write(new byte[]{
                31, 0,
                33, (byte) 0b10000000,
                1, (byte) 0b10000000,
                1, (byte) 0b10000000,
                3, (byte) 0b10000000,
                7, 0,
                7, 0,
                28, 0,
                56, 0,
                63, (byte) 0b10000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 179 writes its row values as plain decimals such as 17 and 15. Mixing decimal and
        // binary literals across blocks does not change the output, only how easily a row can be
        // read as bits.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(179);
        printer.write(179);
        printer.write(new byte[]{
                15, 0,
                17, (byte) 0b10000000,
                1, (byte) 0b10000000,
                1, (byte) 0b10000000,
                15, 0,
                3, (byte) 0b10000000,
                3, (byte) 0b10000000,
                1, (byte) 0b10000000,
                17, (byte) 0b10000000,
                15, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 180 sends 6 as the first byte of its first two pairs and zero everywhere else; the
        // 44 zero bytes after those four bytes bring the total to 48.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(180);
        printer.write(180);
        printer.write(new byte[]{
                6, 0,
                6, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 181: 54 is 0b00110110 and fits; the second byte 0b11000000 is cast to -64, so the
        // first pair goes out as 54, -64.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(181);
        printer.write(181);
        printer.write(new byte[]{
                54, (byte) 0b11000000,
                54, (byte) 0b11000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 182: (byte) 192 is a decimal literal cast the same way as 0b11000000. Both give
        // -64, so the two spellings used in this file are interchangeable.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(182);
        printer.write(182);
        printer.write(new byte[]{
                110, 0,
                110, 0,
                110, 0,
                110, 0,
                27, 0,
                27, 0,
                27, 0,
                27, 0,
                49, (byte) 0b10000000,
                49, (byte) 0b10000000,
                49, (byte) 0b10000000,
                49, (byte) 0b10000000,
                63, (byte) 0b11000000,
                127, (byte) 0b11000000,
                127, (byte) 0b11000000,
                96, (byte) 0b11000000,
                96, (byte) 0b11000000,
                96, (byte) 0b11000000,
                (byte) 192, 0b01100000,
                (byte) 192, 0b01100000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 183 puts its only nonzero pairs at positions 13 to 15, with 12 zero pairs before
        // them and 9 after, for 12 + 3 + 9 = 24 pairs.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(183);
        printer.write(183);
        printer.write(new byte[]{
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                6, 0,
                6, 0,
                6, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 184: (byte) 223 narrows to 223 - 256 = -33 and (byte) 216 to -40. Casting any int
        // between 128 and 255 to byte subtracts 256 in the same way.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(184);
        printer.write(184);
        printer.write(new byte[]{
                (byte) 223, (byte) 0b11100000,
                (byte) 223, (byte) 0b11100000,
                (byte) 216, 0,
                (byte) 216, 0,
                24, 0,
                24, 0,
                24, 0,
                24, 0,
                31, (byte) 0b11000000,
                31, (byte) 0b11000000,
                24, 0,
                24, 0,
                24, 0,
                24, 0,
                24, 0,
                24, 0,
                24, 0,
                24, 0,
                31, (byte) 0b11100000,
                31, (byte) 0b11100000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 185: the second byte 0b01100000 is 96 and needs no cast, while the 0b11100000 on
        // the middle rows is 224 and does.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(185);
        printer.write(185);
        printer.write(new byte[]{
                (byte) 216, 0b01100000,
                (byte) 216, 0b01100000,
                (byte) 216, 0b01100000,
                (byte) 216, 0b01100000,
                24, 0b01100000,
                24, 0b01100000,
                24, 0b01100000,
                24, 0b01100000,
                31, (byte) 0b11100000,
                31, (byte) 0b11100000,
                24, 0b01100000,
                24, 0b01100000,
                24, 0b01100000,
                24, 0b01100000,
                24, 0b01100000,
                24, 0b01100000,
                24, 0b01100000,
                24, 0b01100000,
                24, 0b01100000,
                24, 0b01100000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 186: (byte) 195 becomes -61. Like the other casts here, it only keeps the low eight
        // bits of the int literal.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(186);
        printer.write(186);
        printer.write(new byte[]{
                (byte) 223, (byte) 0b11100000,
                (byte) 223, (byte) 0b11100000,
                (byte) 195, 0,
                (byte) 195, 0,
                3, 0,
                3, 0,
                3, 0,
                3, 0,
                3, 0,
                3, 0,
                3, 0,
                3, 0,
                3, 0,
                3, 0,
                3, 0,
                3, 0,
                3, 0,
                3, 0,
                31, (byte) 0b11100000,
                31, (byte) 0b11100000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 187 sends 34 and 51 without casts, and its middle row 6, 0b01100000 has a second
        // byte of 96, which also fits uncast.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(187);
        printer.write(187);
        printer.write(new byte[]{
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                34, 0,
                51, 0,
                25, (byte) 0b10000000,
                12, (byte) 0b11000000,
                12, (byte) 0b11000000,
                6, 0b01100000,
                12, (byte) 0b11000000,
                12, (byte) 0b11000000,
                25, (byte) 0b10000000,
                51, 0,
                51, 0,
                34, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 188: (byte) 199 becomes -57. If any write in this block throws, the blocks for 160
        // to 187 have already been handed to the printer and none after this one are, because the
        // method neither catches nor retries.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(188);
        printer.write(188);
        printer.write(new byte[]{
                (byte) 199, 0,
                (byte) 223, (byte) 0b11000000,
                (byte) 216, (byte) 0b11000000,
                (byte) 216, (byte) 0b11000000,
                24, (byte) 0b11000000,
                48, 0b01100000,
                48, 0b01100000,
                48, 0b01100000,
                48, 0b01100000,
                48, 0b01100000,
                48, 0b01100000,
                48, 0b01100000,
                48, 0b01100000,
                48, 0b01100000,
                48, 0b01100000,
                24, (byte) 0b11000000,
                24, (byte) 0b11000000,
                24, (byte) 0b11000000,
                15, (byte) 0b11000000,
                7, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 189: 0b00110000 is 48 and fits, while 0b11110000 is 240 and needs the cast, which
        // gives -16.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(189);
        printer.write(189);
        printer.write(new byte[]{
                48, 0b01000000,
                112, (byte) 0b10000000,
                48, (byte) 0b10000000,
                48, (byte) 0b10000000,
                49, 0,
                49, 0,
                49, 0,
                50, 0,
                50, 0,
                52, 0,
                9, (byte) 0b11100000,
                9, (byte) 0b11100000,
                8, 0b00110000,
                16, 0b00110000,
                16, 0b00110000,
                16, 0b01100000,
                32, (byte) 0b11000000,
                32, (byte) 0b11000000,
                33, (byte) 0b10000000,
                65, (byte) 0b11110000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 190: (byte) 208 becomes -48 and (byte) 204 becomes -52; the 0b00100000 in the same
        // first row is 32 and needs no cast.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(190);
        printer.write(190);
        printer.write(new byte[]{
                (byte) 208, 0b00100000,
                (byte) 216, 0b01100000,
                (byte) 204, (byte) 0b11000000,
                (byte) 204, (byte) 0b11000000,
                12, (byte) 0b11000000,
                7, (byte) 0b10000000,
                7, (byte) 0b10000000,
                7, (byte) 0b10000000,
                3, 0,
                3, 0,
                3, 0,
                3, 0,
                3, 0,
                3, 0,
                3, 0,
                3, 0,
                3, 0,
                3, 0,
                3, 0,
                3, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 191: 0b01110000 is 112 and fits uncast, while (byte) 207 on the second row becomes
        // -49.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(191);
        printer.write(191);
        printer.write(new byte[]{
                (byte) 199, (byte) 0b10000000,
                (byte) 207, (byte) 0b11000000,
                (byte) 216, 0b01100000,
                (byte) 216, 0b01100000,
                56, 0b01110000,
                48, 0b00110000,
                48, 0b00110000,
                48, 0b00110000,
                48, 0b00110000,
                48, 0b00110000,
                48, 0b00110000,
                48, 0b00110000,
                16, 0b00100000,
                24, 0b01100000,
                24, 0b01100000,
                8, 0b01100000,
                12, (byte) 0b11000000,
                12, (byte) 0b11000000,
                60, (byte) 0b11110000,
                60, (byte) 0b11110000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 192: 109 fits in a byte, and the 0b10000000 next to it is cast to -128. Pairs 3 to
        // 24 of this array are the same as those of codes 223, 233 and 250; those four arrays
        // differ only in their first two pairs.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(192);
        printer.write(192);
        printer.write(new byte[]{
                109, (byte) 0b10000000,
                109, (byte) 0b10000000,
                0, 0,
                0, 0,
                0, 0,
                12, 0,
                12, 0,
                12, 0,
                12, 0,
                12, 0,
                12, 0,
                12, 0,
                12, 0,
                12, 0,
                12, 0,
                12, 0,
                12, 0b01000000,
                12, 0b01000000,
                15, (byte) 0b11000000,
                7, (byte) 0b10000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 193: this array matches code 182's except in its first four pairs, where 182 sends
        // 110 and this block sends 14. The other 40 bytes of the two arrays are the same.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(193);
        printer.write(193);
        printer.write(new byte[]{
                14, 0,
                14, 0,
                14, 0,
                14, 0,
                27, 0,
                27, 0,
                27, 0,
                27, 0,
                49, (byte) 0b10000000,
                49, (byte) 0b10000000,
                49, (byte) 0b10000000,
                49, (byte) 0b10000000,
                63, (byte) 0b11000000,
                127, (byte) 0b11000000,
                127, (byte) 0b11000000,
                96, (byte) 0b11000000,
                96, (byte) 0b11000000,
                96, (byte) 0b11000000,
                (byte) 192, 0b01100000,
                (byte) 192, 0b01100000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 194: 0b00000000 and 0 are the same value, so the pairs 126, 0b00000000 and 127, 0
        // both send a zero second byte.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(194);
        printer.write(194);
        printer.write(new byte[]{
                126, 0b00000000,
                127, 0,
                99, (byte) 0b10000000,
                99, (byte) 0b10000000,
                97, (byte) 0b10000000,
                97, (byte) 0b10000000,
                97, (byte) 0b10000000,
                99, 0,
                126, 0b00000000,
                127, 0,
                99, (byte) 0b10000000,
                99, (byte) 0b10000000,
                96, (byte) 0b11000000,
                96, (byte) 0b11000000,
                96, (byte) 0b11000000,
                96, (byte) 0b11000000,
                97, (byte) 0b11000000,
                97, (byte) 0b11000000,
                127, (byte) 0b10000000,
                127, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 195: after its first two pairs, each nonzero row is 48, 0, and the array ends with
        // four zero pairs.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(195);
        printer.write(195);
        printer.write(new byte[]{
                63, (byte) 0b11100000,
                63, (byte) 0b11100000,
                48, 0b00000000,
                48, 0b00000000,
                48, 0b00000000,
                48, 0b00000000,
                48, 0b00000000,
                48, 0b00000000,
                48, 0b00000000,
                48, 0b00000000,
                48, 0b00000000,
                48, 0b00000000,
                48, 0b00000000,
                48, 0b00000000,
                48, 0b00000000,
                48, 0b00000000,
                48, 0b00000000,
                48, 0b00000000,
                48, 0b00000000,
                48, 0b00000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 196: (byte) 255 becomes -1, the byte with all eight bits set. The row (byte) 192,
        // (byte) 0b11100000 sends -64 and -32.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(196);
        printer.write(196);
        printer.write(new byte[]{
                14, 0,
                14, 0,
                14, 0,
                14, 0,
                27, 0,
                27, 0,
                27, 0,
                27, 0,
                49, (byte) 0b10000000,
                49, (byte) 0b10000000,
                49, (byte) 0b10000000,
                49, (byte) 0b10000000,
                96, (byte) 0b11000000,
                96, (byte) 0b11000000,
                96, (byte) 0b11000000,
                (byte) 192, (byte) 0b11100000,
                (byte) 192, 0b01100000,
                (byte) 192, 0b01100000,
                (byte) 255, (byte) 0b11100000,
                (byte) 255, (byte) 0b11100000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 197: 0b10000000 on the middle pairs is cast to -128, while the 96, 0b00000000 rows
        // send 96 and 0 without a cast.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(197);
        printer.write(197);
        printer.write(new byte[]{
                127, (byte) 0b11100000,
                127, (byte) 0b11100000,
                96, 0b00000000,
                96, 0b00000000,
                96, 0b00000000,
                96, 0b00000000,
                96, 0b00000000,
                96, 0b00000000,
                127, (byte) 0b10000000,
                127, (byte) 0b10000000,
                96, 0b00000000,
                96, 0b00000000,
                96, 0b00000000,
                96, 0b00000000,
                96, 0b00000000,
                96, 0b00000000,
                96, 0b00000000,
                96, 0b00000000,
                127, (byte) 0b11100000,
                127, (byte) 0b11100000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 198: small first-byte values such as 1 and 3 are sent as they are, and a second
        // byte written as 0b00000000 is still one full byte on the wire.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(198);
        printer.write(198);
        printer.write(new byte[]{
                127, (byte) 0b11100000,
                127, (byte) 0b11100000,
                0, 0b01100000,
                0, 0b01100000,
                0, (byte) 0b11000000,
                1, (byte) 0b10000000,
                1, (byte) 0b10000000,
                3, 0b00000000,
                3, 0b00000000,
                6, 0b00000000,
                12, 0b00000000,
                12, 0b00000000,
                12, 0b00000000,
                24, 0b00000000,
                24, 0b00000000,
                48, 0b00000000,
                96, 0b00000000,
                96, 0b00000000,
                127, (byte) 0b11100000,
                127, (byte) 0b11100000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 199 has twenty nonzero pairs, each using 96 or 127 first and 96 or 224 second; only
        // the pairs with 224 need the cast.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(199);
        printer.write(199);
        printer.write(new byte[]{
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                127, (byte) 0b11100000,
                127, (byte) 0b11100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 200: the pair 111, 0b01100000 sends 111 and 96, both in byte range, and the 0b0 in
        // its last nonzero pair is zero.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(200);
        printer.write(200);
        printer.write(new byte[]{
                15, 0,
                31, (byte) 0b10000000,
                48, (byte) 0b11000000,
                48, (byte) 0b11000000,
                48, (byte) 0b11000000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                111, 0b01100000,
                111, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                48, (byte) 0b11000000,
                49, (byte) 0b11000000,
                49, (byte) 0b11000000,
                31, (byte) 0b10000000,
                15, 0b0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 201: this array is identical to the one sent later for code 218.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(201);
        printer.write(201);
        printer.write(new byte[]{
                63, (byte) 0b11000000,
                63, (byte) 0b11000000,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                63, (byte) 0b11000000,
                63, (byte) 0b11000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 202: its last nonzero pair ends in 0b00110000 (48), while earlier pairs end in
        // 0b01100000 (96) or the cast 0b11000000 (-64). Once cast, all three are ordinary byte
        // values.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(202);
        printer.write(202);
        printer.write(new byte[]{
                96, 0b01100000,
                96, (byte) 0b11000000,
                97, (byte) 0b10000000,
                97, (byte) 0b10000000,
                99, 0,
                99, 0,
                99, 0,
                102, 0,
                108, 0,
                120, 0,
                108, 0,
                108, 0,
                102, 0,
                99, 0,
                99, 0,
                97, (byte) 0b10000000,
                96, (byte) 0b11000000,
                96, (byte) 0b11000000,
                96, 0b01100000,
                96, 0b00110000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 203 matches code 193 in its first twelve pairs, and the rows differ after that.
        // Each block is self-contained, so editing one never changes another.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(203);
        printer.write(203);
        printer.write(new byte[]{
                14, 0,
                14, 0,
                14, 0,
                14, 0,
                27, 0,
                27, 0,
                27, 0,
                27, 0,
                49, (byte) 0b10000000,
                49, (byte) 0b10000000,
                49, (byte) 0b10000000,
                49, (byte) 0b10000000,
                49, (byte) 0b11000000,
                96, (byte) 0b11000000,
                96, (byte) 0b11000000,
                96, (byte) 0b11000000,
                96, (byte) 0b11000000,
                96, (byte) 0b11000000,
                (byte) 192, 0b01100000,
                (byte) 192, 0b01100000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 204 casts every first byte in its twenty nonzero pairs, because each is above 127:
        // (byte) 241 is -15, 219 is -37, 202 is -54, 206 is -50 and 192 is -64.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(204);
        printer.write(204);
        printer.write(new byte[]{
                (byte) 241, (byte) 0b11100000,
                (byte) 241, (byte) 0b11100000,
                (byte) 241, (byte) 0b11100000,
                (byte) 241, (byte) 0b11100000,
                (byte) 241, (byte) 0b11100000,
                (byte) 219, 0b01100000,
                (byte) 219, 0b01100000,
                (byte) 219, 0b01100000,
                (byte) 219, 0b01100000,
                (byte) 219, 0b01100000,
                (byte) 202, 0b01100000,
                (byte) 202, 0b01100000,
                (byte) 206, 0b01100000,
                (byte) 206, 0b01100000,
                (byte) 206, 0b01100000,
                (byte) 192, 0b01100000,
                (byte) 192, 0b01100000,
                (byte) 192, 0b01100000,
                (byte) 192, 0b01100000,
                (byte) 192, 0b01100000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 205: 120 and 108 fit in a byte, while the second bytes change from 96 to the cast
        // 0b11100000 (-32) in the later rows.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(205);
        printer.write(205);
        printer.write(new byte[]{
                112, 0b01100000,
                112, 0b01100000,
                120, 0b01100000,
                120, 0b01100000,
                120, 0b01100000,
                108, 0b01100000,
                108, 0b01100000,
                108, 0b01100000,
                102, 0b01100000,
                102, 0b01100000,
                99, 0b01100000,
                99, 0b01100000,
                99, 0b01100000,
                99, 0b01100000,
                99, 0b01100000,
                97, (byte) 0b11100000,
                97, (byte) 0b11100000,
                97, (byte) 0b11100000,
                96, (byte) 0b11100000,
                96, (byte) 0b11100000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 206 has nonzero pairs only at 1, 2, 9, 10, 19 and 20; the zero pairs between them
        // are part of the fixed 48-byte length and have to be sent.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(206);
        printer.write(206);
        printer.write(new byte[]{
                127, (byte) 0b11100000,
                127, (byte) 0b11100000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                63, (byte) 0b11000000,
                63, (byte) 0b11000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                127, (byte) 0b11100000,
                127, (byte) 0b11100000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 207: this array matches code 200's except at pairs 9 and 10, where 200 sends 111
        // and this block sends 96.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(207);
        printer.write(207);
        printer.write(new byte[]{
                15, 0,
                31, (byte) 0b10000000,
                48, (byte) 0b11000000,
                48, (byte) 0b11000000,
                48, (byte) 0b11000000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                48, (byte) 0b11000000,
                49, (byte) 0b11000000,
                49, (byte) 0b11000000,
                31, (byte) 0b10000000,
                15, 0b0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 208 sends 127, 224 in its first two pairs and then 96, 96 in eighteen pairs; only
        // the two 224 values are cast.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(208);
        printer.write(208);
        printer.write(new byte[]{
                127, (byte) 0b11100000,
                127, (byte) 0b11100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                96, 0b01100000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 209: the 63, 0 pairs send 63 and 0, and the rows before them cast only their 192
        // and 224 second bytes.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(209);
        printer.write(209);
        printer.write(new byte[]{
                63, (byte) 0b10000000,
                63, (byte) 0b11000000,
                48, (byte) 0b11100000,
                48, (byte) 0b11100000,
                48, 0b01100000,
                48, 0b01100000,
                48, 0b01100000,
                48, 0b01100000,
                48, (byte) 0b11000000,
                63, (byte) 0b11000000,
                63, 0,
                63, 0,
                48, 0b00000000,
                48, 0b00000000,
                48, 0b00000000,
                48, 0b00000000,
                48, 0b00000000,
                48, 0b00000000,
                48, 0b00000000,
                48, 0b00000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 210 sends the array first used for 164 once more.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(210);
        printer.write(210);
        printer.write(new byte[]{
                0, 0,
                0, 0,
                63, (byte) 0b11000000,
                63, (byte) 0b11000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                63, (byte) 0b11000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 211: rows holding one small value, such as 3, 0 or 6, 0, send a zero second byte.
        // Its last two nonzero pairs, 127 and 224, repeat its first two.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(211);
        printer.write(211);
        printer.write(new byte[]{
                127, (byte) 0b11100000,
                127, (byte) 0b11100000,
                96, 0b00000000,
                96, 0b00000000,
                48, 0,
                24, 0,
                24, 0,
                12, 0,
                6, 0,
                3, 0,
                6, 0,
                6, 0,
                12, 0,
                24, 0,
                24, 0,
                48, 0,
                96, 0b00000000,
                96, 0b00000000,
                127, (byte) 0b11100000,
                127, (byte) 0b11100000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 212: (byte) 0xFF is 255 and becomes -1. Hex, binary and decimal literals are mixed
        // across the blocks, and after the cast only their low eight bits matter.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(212);
        printer.write(212);
        printer.write(new byte[]{
                (byte) 0xFF, (byte) 0b11110000,
                (byte) 0xFF, (byte) 0b11110000,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 213: this array is identical to the one sent for 219. (byte) 0xE0 is 224, which
        // becomes -32, and (byte) 0xF0 is 240, which becomes -16.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(213);
        printer.write(213);
        printer.write(new byte[]{
                (byte) 0xE0, 0b00110000,
                (byte) 0xF0, 0b01110000,
                56, (byte) 0b11100000,
                56, (byte) 0b11100000,
                25, (byte) 0b11000000,
                13, (byte) 0b10000000,
                13, (byte) 0b10000000,
                15, 0,
                7, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 214: (byte) 198 on the middle rows becomes -58, and 102 and 127 in the first
        // position fit as they are.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(214);
        printer.write(214);
        // The second bytes here are written in decimal: (byte) 128 and (byte) 224 play the same
        // role as the binary 0b10000000 and 0b11100000 used elsewhere, and 96 and 48 fit without a
        // cast.
        printer.write(new byte[]{
                6, 0,
                6, 0,
                31, (byte) 128,
                31, (byte) 128,
                127, (byte) 224,
                102, 96,
                102, 96,
                (byte) 198, 48,
                (byte) 198, 48,
                (byte) 198, 48,
                (byte) 198, 48,
                (byte) 198, 48,
                (byte) 198, 48,
                102, 96,
                102, 96,
                127, (byte) 224,
                31, (byte) 128,
                31, (byte) 128,
                6, 0,
                6, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 215: its first and last nonzero pairs are both (byte) 192, 48, which send -64 and
        // then 48.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(215);
        printer.write(215);
        printer.write(new byte[]{
                (byte) 192, 48,
                96, 96,
                112, (byte) 224,
                112, (byte) 224,
                48, (byte) 192,
                25, (byte) 128,
                25, (byte) 128,
                15, 0,
                15, 0,
                6, 0,
                15, 0,
                15, 0,
                15, 0,
                25, (byte) 128,
                25, (byte) 128,
                48, (byte) 192,
                112, (byte) 224,
                112, (byte) 224,
                96, 96,
                (byte) 192, 48,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 216: (byte) 0xC6 is 198, which becomes -58, and (byte) 0xE6 is 230, which becomes
        // -26; the second bytes 48 and 112 fit uncast.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(216);
        printer.write(216);
        printer.write(new byte[]{
                (byte) 0xC6, 48,
                (byte) 0xE6, 112,
                102, 96,
                102, 96,
                102, 96,
                102, 96,
                102, 96,
                54, (byte) 0b11000000,
                54, (byte) 0b11000000,
                63, (byte) 0b11000000,
                31, (byte) 0b10000000,
                31, (byte) 0b10000000,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 217: the pair 121, (byte) 224 sends 121 and -32, while 32, 64 and 96, 96 need no
        // cast at all.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(217);
        printer.write(217);
        printer.write(new byte[]{
                15, 0,
                63, (byte) 0b11000000,
                48, (byte) 0b11000000,
                48, (byte) 0b11000000,
                112, (byte) 224,
                96, 96,
                96, 96,
                96, 96,
                96, 96,
                96, 96,
                96, 96,
                96, 96,
                32, 64,
                48, (byte) 192,
                48, (byte) 192,
                48, (byte) 192,
                25, (byte) 128,
                25, (byte) 128,
                121, (byte) 224,
                121, (byte) 224,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 218 repeats code 201's array byte for byte.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(218);
        printer.write(218);
        printer.write(new byte[]{
                63, (byte) 0b11000000,
                63, (byte) 0b11000000,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                63, (byte) 0b11000000,
                63, (byte) 0b11000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 219 repeats code 213's array byte for byte.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(219);
        printer.write(219);
        printer.write(new byte[]{
                (byte) 0xE0, 0b00110000,
                (byte) 0xF0, 0b01110000,
                56, (byte) 0b11100000,
                56, (byte) 0b11100000,
                25, (byte) 0b11000000,
                13, (byte) 0b10000000,
                13, (byte) 0b10000000,
                15, 0,
                7, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                6, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 220: this array matches code 225's except that its first two pairs send 6, 0 where
        // 225 sends zeros.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(220);
        printer.write(220);
        // The literal (byte) 0b1100000 has seven binary digits and is the int 96, so the cast
        // leaves it at 96. It is not the same value as the eight-digit 0b11000000 (192, stored as
        // -64) used on nearby rows.
        printer.write(new byte[]{
                6, 0,
                6, 0,
                0, 0,
                0, 0,
                0, 0,
                28, (byte) 0b1100000,
                28, (byte) 0b1100000,
                62, (byte) 0b1100000,
                54, (byte) 0b11000000,
                99, (byte) 0b11000000,
                99, (byte) 0b10000000,
                99, (byte) 0b10000000,
                97, (byte) 0b10000000,
                97, (byte) 0b10000000,
                97, (byte) 0b10000000,
                99, (byte) 0b10000000,
                115, (byte) 0b11000000,
                115, (byte) 0b11000000,
                62, (byte) 0b11000000,
                28, (byte) 0b1100000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 221: (byte) 64 is a decimal literal that already fits, so its cast has no effect;
        // the pair 48, (byte) 64 sends 48 and 64. Apart from its first two pairs, 3, 0, this array
        // equals code 229's.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(221);
        printer.write(221);
        printer.write(new byte[]{
                3, 0,
                3, 0,
                0, 0,
                0, 0,
                0, 0,
                15, (byte) 0b10000000,
                15, (byte) 0b10000000,
                63, (byte) 0b11000000,
                48, (byte) 64,
                96, 0,
                127, (byte) 0b10000000,
                127, (byte) 0b10000000,
                127, (byte) 0b10000000,
                96, 0,
                96, 0,
                96, 0,
                48, (byte) 64,
                48, (byte) 64,
                63, (byte) 0b11000000,
                15, (byte) 0b10000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 222: (byte) 0b11000111 is 199, which becomes -57, and the uncast 0b01100000 is 96.
        // Its last four pairs each send 0 followed by -64, so nonzero data runs to the end of the
        // array.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(222);
        printer.write(222);
        printer.write(new byte[]{
                6, 0,
                6, 0,
                0, 0,
                0, 0,
                0, 0,
                (byte) 0b11000111, (byte) 0b10000000,
                (byte) 0b11000111, (byte) 0b10000000,
                (byte) 0b01101111, (byte) 0b11000000,
                (byte) 0b01111001, (byte) 0b11000000,
                0b01100000, (byte) 0b11000000,
                0b01100000, (byte) 0b11000000,
                0b01100000, (byte) 0b11000000,
                0b01100000, (byte) 0b11000000,
                0b01100000, (byte) 0b11000000,
                0b01100000, (byte) 0b11000000,
                0b01100000, (byte) 0b11000000,
                0b01100000, (byte) 0b11000000,
                0b01100000, (byte) 0b11000000,
                0b01100000, (byte) 0b11000000,
                0b01100000, (byte) 0b11000000,
                0, (byte) 0b11000000,
                0, (byte) 0b11000000,
                0, (byte) 0b11000000,
                0, (byte) 0b11000000,
        });

        // Code 223: pairs 6 to 16 repeat 12, 0 and pairs 17 and 18 send 12, 64. From pair 3 on,
        // this array equals those of 192, 233 and 250.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(223);
        printer.write(223);
        printer.write(new byte[]{
                12, 0,
                12, 0,
                0, 0,
                0, 0,
                0, 0,
                12, 0,
                12, 0,
                12, 0,
                12, 0,
                12, 0,
                12, 0,
                12, 0,
                12, 0,
                12, 0,
                12, 0,
                12, 0,
                12, 64,
                12, 64,
                15, (byte) 0b11000000,
                7, (byte) 0b10000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 224: 96, (byte) 0b01100000 casts a value that already fits, so it stays 96. Pairs 3
        // to 24 equal those of codes 245, 251 and 253.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(224);
        printer.write(224);
        printer.write(new byte[]{
                54, (byte) 0b11000000,
                54, (byte) 0b11000000,
                0, 0,
                0, 0,
                0, 0,
                96, (byte) 0b11000000,
                96, (byte) 0b11000000,
                96, (byte) 0b11000000,
                96, (byte) 0b01100000,
                96, (byte) 0b01100000,
                96, (byte) 0b01100000,
                96, (byte) 0b01100000,
                96, (byte) 0b01100000,
                96, (byte) 0b01100000,
                96, (byte) 0b01100000,
                96, (byte) 0b01100000,
                112, (byte) 0b11000000,
                112, (byte) 0b11000000,
                63, (byte) 0b11000000,
                31, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 225: this array matches code 220's except that its first two pairs are zero where
        // 220 sends 6, 0.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(225);
        printer.write(225);
        printer.write(new byte[]{
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                28, (byte) 0b1100000,
                28, (byte) 0b1100000,
                62, (byte) 0b1100000,
                54, (byte) 0b11000000,
                99, (byte) 0b11000000,
                99, (byte) 0b10000000,
                99, (byte) 0b10000000,
                97, (byte) 0b10000000,
                97, (byte) 0b10000000,
                97, (byte) 0b10000000,
                99, (byte) 0b10000000,
                115, (byte) 0b11000000,
                115, (byte) 0b11000000,
                62, (byte) 0b11000000,
                28, (byte) 0b1100000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 226: its last four pairs each send 96, 0, so the array has no trailing zero pairs.
        // (byte) 0b00000000 and (byte) 0b0 both cast zero and change nothing.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(226);
        printer.write(226);
        printer.write(new byte[]{
                63, 0,
                49, (byte) 0b10000000,
                97, (byte) 0b10000000,
                97, (byte) 0b10000000,
                97, (byte) 0b10000000,
                97, (byte) 0b10000000,
                97, (byte) 0b10000000,
                99, (byte) 0b00000000,
                110, (byte) 0b00000000,
                111, (byte) 0b0,
                97, (byte) 0b10000000,
                97, (byte) 0b10000000,
                96, (byte) 0b11000000,
                96, (byte) 0b11000000,
                96, (byte) 0b11000000,
                96, (byte) 0b11000000,
                113, (byte) 0b11000000,
                113, (byte) 0b11000000,
                127, (byte) 0b10000000,
                111, 0,
                96, 0,
                96, 0,
                96, 0,
                96, 0,
        });

        // Code 227: (byte) 0b11000000 in the first-byte position sends -64, and its last pair, 4,
        // 0, is nonzero, so this array also ends without zero pairs.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(227);
        printer.write(227);
        printer.write(new byte[]{
                0, (byte) 0b00000000,
                0, (byte) 0b00000000,
                0, (byte) 0b00000000,
                0, (byte) 0b00000000,
                0, (byte) 0b00000000,
                (byte) 0b11000000, (byte) 0b01100000,
                (byte) 0b11000000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                49, (byte) 0b10000000,
                49, (byte) 0b10000000,
                49, (byte) 0b10000000,
                25, (byte) 0b00000000,
                27, (byte) 0b00000000,
                27, (byte) 0b00000000,
                10, (byte) 0b00000000,
                14, (byte) 0b0,
                14, (byte) 0b0,
                14, (byte) 0b0,
                14, (byte) 0b0,
                14, (byte) 0b0,
                14, (byte) 0b0,
                14, (byte) 0b0,
                4, (byte) 0b0,
        });

        // Code 228: the second bytes change from zero to -128 and then to -64 as the rows go on,
        // and each needs a cast.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(228);
        printer.write(228);
        // Parentheses around values such as (63) are only grouping and leave the literal
        // unchanged; the pair (63), (byte) 0b00000000 sends 63 and 0.
        printer.write(new byte[]{
                (63), (byte) 0b00000000,
                (48), (byte) 0b00000000,
                (48), (byte) 0b00000000,
                (48), (byte) 0b00000000,
                (24), (byte) 0b00000000,
                (14), (byte) 0b00000000,
                (14), (byte) 0b0,
                (31), (byte) 0b0,
                (57), (byte) 0b10000000,
                (49), (byte) 0b11000000,
                (96), (byte) 0b11000000,
                (96), (byte) 0b11000000,
                (96), (byte) 0b11000000,
                (96), (byte) 0b11000000,
                (96), (byte) 0b11000000,
                (96), (byte) 0b11000000,
                (49), (byte) 0b10000000,
                (49), (byte) 0b10000000,
                (63), (byte) 0b10000000,
                (31), (byte) 0b0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 229 matches code 221 from pair 3 on; the two arrays differ only in their first two
        // pairs, which are zero here and 3, 0 in 221.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(229);
        printer.write(229);
        printer.write(new byte[]{
                0, (byte) 0b00000000,
                0, (byte) 0b00000000,
                0, (byte) 0b00000000,
                0, (byte) 0b00000000,
                0, (byte) 0b00000000,
                (byte) 0b00001111, (byte) 0b10000000,
                (byte) 0b00001111, (byte) 0b10000000,
                (byte) 0b00111111, (byte) 0b11000000,
                (byte) 0b00110000, (byte) 0b01000000,
                (byte) 0b01100000, (byte) 0b00000000,
                (byte) 0b01111111, (byte) 0b10000000,
                (byte) 0b01111111, (byte) 0b10000000,
                (byte) 0b01111111, (byte) 0b10000000,
                (byte) 0b01100000, (byte) 0b00000000,
                (byte) 0b01100000, (byte) 0b00000000,
                (byte) 0b01100000, (byte) 0b00000000,
                (byte) 0b00110000, (byte) 0b01000000,
                (byte) 0b00110000, (byte) 0b01000000,
                (byte) 0b00111111, (byte) 0b11000000,
                (byte) 0b00001111, (byte) 0b10000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 230: (byte) 0b10000001 is 129, which becomes -127. (byte) 0b11111 has only five
        // digits and is 31, and (byte) (48) casts a value that already fits.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(230);
        printer.write(230);
        // This array's last four pairs are all nonzero, ending with 1 and the cast 0b11100000,
        // which is -32.
        printer.write(new byte[]{
                (byte) 0b0, (byte) 0b11110000,
                (byte) 0b10000001, (byte) 0b11100000,
                (byte) 0b11111111, (byte) 0b11000000,
                (byte) 0b11111111, (byte) 0b11000000,
                127, (byte) 0b00000000,
                (byte) 0b00001100, (byte) 0b00000000,
                12, (byte) 0b00000000,
                12, (byte) 0b00000000,
                24, (byte) 0b0,
                24, (byte) 0b0,
                (byte) (48), (byte) 0b00000000,
                (byte) (48), (byte) 0b00000000,
                (byte) (48), (byte) 0b00000000,
                (byte) (48), (byte) 0b00000000,
                (byte) (48), (byte) 0b00000000,
                (byte) (48), (byte) 0b00000000,
                (byte) (56), (byte) 0b00000000,
                (byte) (56), (byte) 0b00000000,
                (byte) 0b11111, (byte) 0b11100000,
                (byte) 0b01111, (byte) 0b11110000,
                (byte) 0b0, 0b00110000,
                (byte) 0b0, 0b00110000,
                (byte) 1, (byte) 0b11110000,
                (byte) 1, (byte) 0b11100000,
        });

        // Code 231: this array matches code 222's except for its first two pairs, which are zero
        // here and 6, 0 in 222.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(231);
        printer.write(231);
        printer.write(new byte[]{
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                (byte) 0b11000111, (byte) 0b10000000,
                (byte) 0b11000111, (byte) 0b10000000,
                (byte) 0b01101111, (byte) 0b11000000,
                (byte) 0b01111001, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                0, (byte) 0b11000000,
                0, (byte) 0b11000000,
                0, (byte) 0b11000000,
                0, (byte) 0b11000000,
        });

        // Code 232: 0b01111111 is 127, the largest byte literal that needs no cast, yet it is cast
        // here anyway; the cast leaves it at 127.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(232);
        printer.write(232);
        printer.write(new byte[]{
                (byte) 0b00011111, (byte) 0b10000000,
                (byte) 0b00111001, (byte) 0b11000000,
                (byte) 0b00110000, (byte) 0b11000000,
                (byte) 0b00110000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01111111, (byte) 0b11100000,
                (byte) 0b01111111, (byte) 0b11100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b00110000, (byte) 0b11000000,
                (byte) 0b00111001, (byte) 0b11000000,
                (byte) 0b00111001, (byte) 0b11000000,
                (byte) 0b00011111, (byte) 0b10000000,
                (byte) 0b00001111, (byte) 0b0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 233: pairs 3 to 24 equal those of codes 192, 223 and 250; only the first two pairs,
        // which are zero here, set these four arrays apart.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(233);
        printer.write(233);
        printer.write(new byte[]{
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                (byte) 0b00001100, (byte) 0b00000000,
                (byte) 0b00001100, (byte) 0b00000000,
                (byte) 0b00001100, (byte) 0b00000000,
                (byte) 0b00001100, (byte) 0b00000000,
                (byte) 0b00001100, (byte) 0b00000000,
                (byte) 0b00001100, (byte) 0b00000000,
                (byte) 0b00001100, (byte) 0b00000000,
                (byte) 0b00001100, (byte) 0b00000000,
                (byte) 0b00001100, (byte) 0b00000000,
                (byte) 0b00001100, (byte) 0b00000000,
                (byte) 0b00001100, (byte) 0b00000000,
                (byte) 0b00001100, (byte) 0b01000000,
                (byte) 0b00001100, (byte) 0b01000000,
                (byte) 0b00001111, (byte) 0b11000000,
                (byte) 0b00000111, (byte) 0b10000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 234: the second bytes drop to 0b0 in the middle rows and come back as 0b10000000,
        // 0b11000000 and 0b01100000 near the end. All of them are cast, though only the two above
        // 127 need it.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(234);
        printer.write(234);
        printer.write(new byte[]{
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                (byte) 0b01100001, (byte) 0b11000000,
                (byte) 0b01100001, (byte) 0b11000000,
                (byte) 0b01100011, (byte) 0b11000000,
                (byte) 0b01100110, (byte) 0b0,
                (byte) 0b01101100, (byte) 0b0,
                (byte) 0b01111000, (byte) 0b0,
                (byte) 0b01111000, (byte) 0b0,
                (byte) 0b01101100, (byte) 0b0,
                (byte) 0b01100110, (byte) 0b0,
                (byte) 0b01100110, (byte) 0b0,
                (byte) 0b01100011, (byte) 0b0,
                (byte) 0b01100001, (byte) 0b10000000,
                (byte) 0b01100001, (byte) 0b10000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b01100000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 235: (byte) 0b11000000 in the first position of its last two nonzero pairs sends
        // -64, and the final second byte 0b00110000 is 48.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(235);
        printer.write(235);
        printer.write(new byte[]{
                (byte) 0b01111000, (byte) 0b00000000,
                (byte) 0b00011000, (byte) 0b00000000,
                (byte) 0b00001100, (byte) 0b00000000,
                (byte) 0b00001100, (byte) 0b00000000,
                (byte) 0b00001100, (byte) 0b00000000,
                (byte) 0b00000110, (byte) 0b00000000,
                (byte) 0b00000110, (byte) 0b00000000,
                (byte) 0b00001110, (byte) 0b00000000,
                (byte) 0b00001111, (byte) 0b00000000,
                (byte) 0b00011011, (byte) 0b00000000,
                (byte) 0b00011001, (byte) 0b10000000,
                (byte) 0b00011001, (byte) 0b10000000,
                (byte) 0b00110001, (byte) 0b10000000,
                (byte) 0b00110000, (byte) 0b11000000,
                (byte) 0b00110000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b11000000, (byte) 0b01100000,
                (byte) 0b11000000, (byte) 0b00110000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 236: its last four pairs each send 96, 0, as in code 226, so this array starts with
        // five zero pairs but ends without any.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(236);
        printer.write(236);
        printer.write(new byte[]{
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01110001, (byte) 0b11000000,
                (byte) 0b01110001, (byte) 0b11000000,
                (byte) 0b01111111, (byte) 0b11000000,
                (byte) 0b01101110, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b0,
                (byte) 0b01100000, (byte) 0b0,
                (byte) 0b01100000, (byte) 0b0,
                (byte) 0b01100000, (byte) 0b0,
        });

        // Code 237: (byte) 0b0000000 with seven zeros is still zero; the count of binary digits
        // only changes the value when leading ones are involved.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(237);
        printer.write(237);
        printer.write(new byte[]{
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                (byte) 0b11000000, (byte) 0b01100000,
                (byte) 0b11000000, (byte) 0b01100000,
                (byte) 0b11000000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b00110000, (byte) 0b11000000,
                (byte) 0b00110000, (byte) 0b11000000,
                (byte) 0b00110001, (byte) 0b11000000,
                (byte) 0b00011001, (byte) 0b10000000,
                (byte) 0b00011001, (byte) 0b10000000,
                (byte) 0b00011011, (byte) 0b0,
                (byte) 0b00011011, (byte) 0b0,
                (byte) 0b00011011, (byte) 0b0,
                (byte) 0b00001110, (byte) 0b0,
                (byte) 0b00001110, (byte) 0b0000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 238: its first pair, (byte) 255, (byte) 0b11000000, sends -1 and -64, while 127,
        // 0b00000000 in the second pair needs no cast.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(238);
        printer.write(238);
        printer.write(new byte[]{
                (byte) 255, (byte) 0b11000000,
                127, 0b00000000,
                24, (byte) 0b00000000,
                24, (byte) 0b00000000,
                24, (byte) 0b00000000,
                24, (byte) 0b00000000,
                24, (byte) 0b00000000,
                12, (byte) 0b00000000,
                7, (byte) 0b11000000,
                15, (byte) 0b11000000,
                28, (byte) 0b00000000,
                28, (byte) 0b00000000,
                48, (byte) 0b00000000,
                48, (byte) 0b00000000,
                48, (byte) 0b00000000,
                48, (byte) 0b00000000,
                56, (byte) 0b00000000,
                56, (byte) 0b00000000,
                31, (byte) 0b11000000,
                15, (byte) 0b11100000,
                0, (byte) 0b01100000,
                0, (byte) 0b01100000,
                3, (byte) 0b11100000,
                3, (byte) 0b11000000,
        });

        // Code 239: this array is identical to code 252's except that 252's first two pairs are 6,
        // 0 where these are zero.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(239);
        printer.write(239);
        printer.write(new byte[]{
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                (byte) 0b00011111, (byte) 0b00000000,
                (byte) 0b00011111, (byte) 0b00000000,
                (byte) 0b00111111, (byte) 0b10000000,
                (byte) 0b00110001, (byte) 0b10000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b00110001, (byte) 0b10000000,
                (byte) 0b00110001, (byte) 0b10000000,
                (byte) 0b00111111, (byte) 0b10000000,
                (byte) 0b00011111, (byte) 0b0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 240: (byte) 0b11110000 is 240, which becomes -16, while 0b01011000 is 88 and fits.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(240);
        printer.write(240);
        printer.write(new byte[]{
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b00111111, (byte) 0b11110000,
                (byte) 0b00111111, (byte) 0b11110000,
                (byte) 0b01111111, (byte) 0b11110000,
                (byte) 0b01011000, (byte) 0b11000000,
                (byte) 0b00011000, (byte) 0b11000000,
                (byte) 0b00011000, (byte) 0b11000000,
                (byte) 0b00011000, (byte) 0b11000000,
                (byte) 0b00011000, (byte) 0b11000000,
                (byte) 0b00011000, (byte) 0b11000000,
                (byte) 0b00011000, (byte) 0b11000000,
                (byte) 0b00011000, (byte) 0b11000000,
                (byte) 0b00011000, (byte) 0b11000000,
                (byte) 0b00011000, (byte) 0b11000000,
                (byte) 0b00011000, (byte) 0b11000000,
                (byte) 0b00011000, (byte) 0b01100000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 241: its last four pairs send 96, 0, and the 0b01111110 in the pair before them is
        // 126 and fits uncast.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(241);
        printer.write(241);
        printer.write(new byte[]{
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b00001111, (byte) 0b00000000,
                (byte) 0b00001111, (byte) 0b00000000,
                (byte) 0b00111111, (byte) 0b10000000,
                (byte) 0b00110001, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100001, (byte) 0b10000000,
                (byte) 0b01100001, (byte) 0b10000000,
                (byte) 0b01100001, (byte) 0b10000000,
                (byte) 0b01111111, (byte) 0b00000000,
                (byte) 0b01111110, (byte) 0b00000000,
                (byte) 0b01100000, (byte) 0b0,
                (byte) 0b01100000, (byte) 0b0,
                (byte) 0b01100000, (byte) 0b0,
                (byte) 0b01100000, (byte) 0b0,
        });

        // Code 242: 0b00000111 is 7 and 0b00011111 is 31. Its final pair, 7 and 0b10000000 (-128),
        // ends the array with nonzero data.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(242);
        printer.write(242);
        printer.write(new byte[]{
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b00000111, (byte) 0b11000000,
                (byte) 0b00000111, (byte) 0b11000000,
                (byte) 0b00011111, (byte) 0b11000000,
                (byte) 0b00111000, (byte) 0b0,
                (byte) 0b00110000, (byte) 0b0,
                (byte) 0b01100000, (byte) 0b0,
                (byte) 0b01100000, (byte) 0b0,
                (byte) 0b01100000, (byte) 0b0,
                (byte) 0b01100000, (byte) 0b0,
                (byte) 0b01100000, (byte) 0b0,
                (byte) 0b01100000, (byte) 0b0,
                (byte) 0b01110000, (byte) 0b0,
                (byte) 0b01110000, (byte) 0b0,
                (byte) 0b00111111, (byte) 0b11000000,
                (byte) 0b00011111, (byte) 0b11100000,
                (byte) 0b0, (byte) 0b01100000,
                (byte) 0b0, (byte) 0b01100000,
                (byte) 0b00000111, (byte) 0b11000000,
                (byte) 0b00000111, (byte) 0b10000000,
        });

        // Code 243 matches code 239 from pair 9 onward. Pairs 6 to 8 differ in their second byte,
        // which is 0b11110000 (-16) here.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(243);
        printer.write(243);
        printer.write(new byte[]{
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b00011111, (byte) 0b11110000,
                (byte) 0b00011111, (byte) 0b11110000,
                (byte) 0b00111111, (byte) 0b11110000,
                (byte) 0b00110001, (byte) 0b10000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b00110001, (byte) 0b10000000,
                (byte) 0b00110001, (byte) 0b10000000,
                (byte) 0b00111111, (byte) 0b10000000,
                (byte) 0b00011111, (byte) 0b0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 244: 0b01000110 is 70 and 0b00000110 is 6. Its last nonzero pair, written
        // 0b00000011, 0b00000000, sends 3 and 0.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(244);
        printer.write(244);
        printer.write(new byte[]{
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b00111111, (byte) 0b11100000,
                (byte) 0b00111111, (byte) 0b11100000,
                (byte) 0b01111111, (byte) 0b11100000,
                (byte) 0b01000110, (byte) 0b0,
                (byte) 0b00000110, (byte) 0b0,
                (byte) 0b00000110, (byte) 0b0,
                (byte) 0b00000110, (byte) 0b0,
                (byte) 0b00000110, (byte) 0b0,
                (byte) 0b00000110, (byte) 0b0,
                (byte) 0b00000110, (byte) 0b0,
                (byte) 0b00000110, (byte) 0b0,
                (byte) 0b00000110, (byte) 0b0,
                (byte) 0b00000110, (byte) 0b0,
                (byte) 0b00000110, (byte) 0b0,
                (byte) 0b00000011, (byte) 0b00000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 245: pairs 3 to 24 match those of codes 224, 251 and 253. Here the first five pairs
        // are zero.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(245);
        printer.write(245);
        printer.write(new byte[]{
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01110000, (byte) 0b11000000,
                (byte) 0b01110000, (byte) 0b11000000,
                (byte) 0b00111111, (byte) 0b11000000,
                (byte) 0b00011111, (byte) 0b0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 246: 0b01100111 is 103 and 0b00110011 is 51, and its final four pairs each send 6,
        // 0.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(246);
        printer.write(246);
        printer.write(new byte[]{
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b00110011, (byte) 0b10000000,
                (byte) 0b00110011, (byte) 0b10000000,
                (byte) 0b01100111, (byte) 0b11000000,
                (byte) 0b01100110, (byte) 0b01100000,
                (byte) 0b01100110, (byte) 0b01100000,
                (byte) 0b01100110, (byte) 0b01100000,
                (byte) 0b01100110, (byte) 0b01100000,
                (byte) 0b01100110, (byte) 0b01100000,
                (byte) 0b01100110, (byte) 0b01100000,
                (byte) 0b01100110, (byte) 0b01100000,
                (byte) 0b01100110, (byte) 0b01100000,
                (byte) 0b00110110, (byte) 0b11000000,
                (byte) 0b00110110, (byte) 0b11000000,
                (byte) 0b00111111, (byte) 0b11000000,
                (byte) 0b00011111, (byte) 0b10000000,
                (byte) 0b00000110, (byte) 0b0,
                (byte) 0b00000110, (byte) 0b0,
                (byte) 0b00000110, (byte) 0b0,
                (byte) 0b00000110, (byte) 0b0,
        });

        // Code 247: its nonzero rows run to the last pair, (byte) 0b11000000, (byte) 0b01100000,
        // which sends -64 and 96.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(247);
        printer.write(247);
        printer.write(new byte[]{
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b11000000, (byte) 0b01100000,
                (byte) 0b11000000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b00110001, (byte) 0b10000000,
                (byte) 0b00011011, (byte) 0b0,
                (byte) 0b00011011, (byte) 0b0,
                (byte) 0b00011011, (byte) 0b0,
                (byte) 0b00001110, (byte) 0b0,
                (byte) 0b00001110, (byte) 0b0,
                (byte) 0b00001110, (byte) 0b0,
                (byte) 0b00001110, (byte) 0b0,
                (byte) 0b00001110, (byte) 0b0,
                (byte) 0b00011011, (byte) 0b0,
                (byte) 0b00011011, (byte) 0b0,
                (byte) 0b00110001, (byte) 0b10000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b11000000, (byte) 0b01100000,
        });

        // Code 248: pairs 9 to 24 equal those of code 246; the two arrays differ in their earlier
        // pairs.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(248);
        printer.write(248);
        printer.write(new byte[]{
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b00000110, (byte) 0b0,
                (byte) 0b00000110, (byte) 0b0,
                (byte) 0b00000110, (byte) 0b0,
                (byte) 0b01100110, (byte) 0b11000000,
                (byte) 0b01100110, (byte) 0b11000000,
                (byte) 0b01100110, (byte) 0b01100000,
                (byte) 0b01100110, (byte) 0b01100000,
                (byte) 0b01100110, (byte) 0b01100000,
                (byte) 0b01100110, (byte) 0b01100000,
                (byte) 0b01100110, (byte) 0b01100000,
                (byte) 0b01100110, (byte) 0b01100000,
                (byte) 0b01100110, (byte) 0b01100000,
                (byte) 0b01100110, (byte) 0b01100000,
                (byte) 0b01100110, (byte) 0b01100000,
                (byte) 0b00110110, (byte) 0b11000000,
                (byte) 0b00110110, (byte) 0b11000000,
                (byte) 0b00111111, (byte) 0b11000000,
                (byte) 0b00011111, (byte) 0b10000000,
                (byte) 0b00000110, (byte) 0b0,
                (byte) 0b00000110, (byte) 0b0,
                (byte) 0b00000110, (byte) 0b0,
                (byte) 0b00000110, (byte) 0b0,
        });

        // Code 249: this array is identical to code 254's except for its first two pairs, which
        // are zero here and 6, 0 there. (byte) 0b11101010 is 234, which becomes -22.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(249);
        printer.write(249);
        printer.write(new byte[]{
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01000110, (byte) 0b00110000,
                (byte) 0b11000110, (byte) 0b00110000,
                (byte) 0b11000110, (byte) 0b00110000,
                (byte) 0b11000110, (byte) 0b00110000,
                (byte) 0b11000110, (byte) 0b00110000,
                (byte) 0b11000110, (byte) 0b00110000,
                (byte) 0b11000110, (byte) 0b00110000,
                (byte) 0b11000110, (byte) 0b00110000,
                (byte) 0b11000110, (byte) 0b00110000,
                (byte) 0b11101010, (byte) 0b01100000,
                (byte) 0b11101010, (byte) 0b01100000,
                (byte) 0b01111011, (byte) 0b11100000,
                (byte) 0b00110001, (byte) 0b11000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 250: (byte) 0b00110011 in its first two pairs is 51, and pairs 3 to 24 repeat those
        // of codes 192, 223 and 233.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(250);
        printer.write(250);
        printer.write(new byte[]{
                (byte) 0b00110011, (byte) 0b00000000,
                (byte) 0b00110011, (byte) 0b00000000,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b00001100, (byte) 0b0,
                (byte) 0b00001100, (byte) 0b0,
                (byte) 0b00001100, (byte) 0b0,
                (byte) 0b00001100, (byte) 0b0,
                (byte) 0b00001100, (byte) 0b0,
                (byte) 0b00001100, (byte) 0b0,
                (byte) 0b00001100, (byte) 0b0,
                (byte) 0b00001100, (byte) 0b0,
                (byte) 0b00001100, (byte) 0b0,
                (byte) 0b00001100, (byte) 0b0,
                (byte) 0b00001100, (byte) 0b0,
                (byte) 0b00001100, (byte) 0b01000000,
                (byte) 0b00001100, (byte) 0b01000000,
                (byte) 0b00001111, (byte) 0b11000000,
                (byte) 0b00000111, (byte) 0b10000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 251: pairs 3 to 24 match codes 224, 245 and 253, and its first two pairs send 25
        // and -128.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(251);
        printer.write(251);
        printer.write(new byte[]{
                (byte) 0b00011001, (byte) 0b10000000,
                (byte) 0b00011001, (byte) 0b10000000,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01110000, (byte) 0b11000000,
                (byte) 0b01110000, (byte) 0b11000000,
                (byte) 0b00111111, (byte) 0b11000000,
                (byte) 0b00011111, (byte) 0b0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 252 differs from code 239 only in its first two pairs, 6, 0.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(252);
        printer.write(252);
        printer.write(new byte[]{
                (byte) 0b00000110, (byte) 0b0,
                (byte) 0b00000110, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b00011111, (byte) 0b0,
                (byte) 0b00011111, (byte) 0b0,
                (byte) 0b00111111, (byte) 0b10000000,
                (byte) 0b00110001, (byte) 0b10000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b00110001, (byte) 0b10000000,
                (byte) 0b00110001, (byte) 0b10000000,
                (byte) 0b00111111, (byte) 0b10000000,
                (byte) 0b00011111, (byte) 0b0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 253 shares pairs 3 to 24 with 224, 245 and 251, and its first two pairs, 6, 0,
        // match those of 252 and 254.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(253);
        printer.write(253);
        printer.write(new byte[]{
                (byte) 0b00000110, (byte) 0b0,
                (byte) 0b00000110, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b11000000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01110000, (byte) 0b11000000,
                (byte) 0b01110000, (byte) 0b11000000,
                (byte) 0b00111111, (byte) 0b11000000,
                (byte) 0b00011111, (byte) 0b0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 254: the pair (byte) 0b01111011, (byte) 0b11100000 sends 123 and -32. Apart from
        // pairs 1 and 2, this array equals code 249's.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(254);
        printer.write(254);
        printer.write(new byte[]{
                (byte) 0b00000110, (byte) 0b0,
                (byte) 0b00000110, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b0, (byte) 0b0,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01100000, (byte) 0b01100000,
                (byte) 0b01000110, (byte) 0b00110000,
                (byte) 0b11000110, (byte) 0b00110000,
                (byte) 0b11000110, (byte) 0b00110000,
                (byte) 0b11000110, (byte) 0b00110000,
                (byte) 0b11000110, (byte) 0b00110000,
                (byte) 0b11000110, (byte) 0b00110000,
                (byte) 0b11000110, (byte) 0b00110000,
                (byte) 0b11000110, (byte) 0b00110000,
                (byte) 0b11000110, (byte) 0b00110000,
                (byte) 0b11101010, (byte) 0b01100000,
                (byte) 0b11101010, (byte) 0b01100000,
                (byte) 0b01111011, (byte) 0b11100000,
                (byte) 0b00110001, (byte) 0b11000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });

        // Code 255 is the last upload and reuses the array first used for 164. After its 48 bytes
        // are written, the method returns without sending any further command.
        printer.esc();
        printer.write((char) 38);
        printer.write(2);
        printer.write(255);
        printer.write(255);
        printer.write(new byte[]{
                0, 0,
                0, 0,
                63, (byte) 0b11000000,
                63, (byte) 0b11000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                32, 0b01000000,
                63, (byte) 0b11000000,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
        });
    }
}
