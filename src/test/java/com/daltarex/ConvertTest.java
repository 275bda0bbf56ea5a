/*
 * Robolectric tests of the Decompress and ConvertUtils modules, fetched by JS name, that read
 * results from two recording callbacks: answers for success values and errors for failures, both
 * fresh for each test instance.
 */
package com.daltarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {

  private final JsSide.Answers answers = new JsSide.Answers();
  private final JsSide.Answers errors = new JsSide.Answers();
  /**
   * Hex inputs and converted files live in the app's external files directory.
   */
  private final File filesDir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);

  @Test
  public void decompressDecodesHeatshrinkLiteralsAndBackReferences() {
    // Literals 'a', 'b', 'c' (tag 1 + 8 bits each), then a back-reference (tag 0) with index 2
    // (distance 3) and count 8 (length 9): "abcabcabcabc".
    Decompress decompress = JsSide.module("Decompress");
    decompress.decompress("b0d8ac6028", answers, errors);
    assertEquals(List.of("616263616263616263616263"), answers.values);
    assertTrue(errors.values.isEmpty());
  }

  @Test
  public void hexFileBecomesBinaryFileBesideIt() throws Exception {
    File hex = new File(filesDir, "fw.txt");
    // Mixed-case digits check that both cases decode: 0A 1b FF 00 become bytes 0x0A, 0x1B, 0xFF,
    // 0x00.
    Files.write(hex.toPath(), "0A1bFF00".getBytes(StandardCharsets.UTF_8));
    ConvertUtils convert = JsSide.module("ConvertUtils");
    convert.transferHexFile2BinFile(hex.getPath(), answers, errors);
    // A second conversion of the same file replaces the output.
    convert.transferHexFile2BinFile(hex.getPath(), answers, errors);
    // The output sits beside the input with (1) before the extension, and both calls answer that
    // same path.
    File bin = new File(filesDir, "fw(1).txt");
    assertEquals(List.of(bin.getPath(), bin.getPath()), answers.values);
    assertArrayEquals(new byte[] {0x0A, 0x1B, (byte) 0xFF, 0x00}, Files.readAllBytes(bin.toPath()));
  }

  @Test
  public void hexDataIsAppendedToTheNamedFile() throws Exception {
    ConvertUtils convert = JsSide.module("ConvertUtils");
    convert.transferHexData2BinFile("part.bin", "0A1B", answers, errors);
    convert.transferHexData2BinFile("part.bin", "2C", answers, errors);
    // Each call answers the number of bytes it wrote, 2 for 0A1B and 1 for 2C, and the file under
    // rn/ keeps both writes in order.
    assertEquals(List.of(2, 1), answers.values);
    assertArrayEquals(new byte[] {0x0A, 0x1B, 0x2C}, Files.readAllBytes(new File(filesDir, "rn/part.bin").toPath()));
  }

  @Test
  public void badInputAnswersOnlyThroughTheErrorCallback() {
    Decompress decompress = JsSide.module("Decompress");
    ConvertUtils convert = JsSide.module("ConvertUtils");
    decompress.decompress("zz", answers, errors);
    // A back-reference (index 5) before any output.
    decompress.decompress("0280", answers, errors);
    convert.transferHexFile2BinFile(new File(filesDir, "none.txt").getPath(), answers, errors);
    // Odd length here, a non-hex digit next; with the two bad decompress inputs and the missing
    // file these make five failures, none reaching answers.
    convert.transferHexData2BinFile("part.bin", "0A1", answers, errors);
    convert.transferHexData2BinFile("part.bin", "0G", answers, errors);
    assertTrue(answers.values.isEmpty());
    assertEquals(5, errors.values.size());
    // Index 2 is the third failure, the missing file.
    assertEquals("File not exists", errors.values.get(2));
  }
}
