/*
 * Copies a jar entry by entry into a new jar, passing every file through unchanged except .class
 * files, whose constant-pool strings have the prefix org/jetbrains/kotlin/com/intellij/ shortened
 * to com/intellij/. Only the constant pool is parsed: each pool entry is copied as it is read,
 * Utf8 strings are rewritten with a new length, and the class body after the pool is copied byte
 * for byte.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.zip.*;

/** Undoes kotlin-compiler-embeddable's relocation of com.intellij in a plugin jar's classes. */
public class Unshade {
  public static void main(String[] args) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        byte[] b = in.readAllBytes();
        // A fresh entry carries only the name, so sizes and compression are worked out again for
        // the rewritten bytes.
        out.putNextEntry(new ZipEntry(e.getName()));
        out.write(e.getName().endsWith(".class") ? rewrite(b) : b);
      }
    }
  }

  static byte[] rewrite(byte[] cls) throws IOException { // constant pool: Utf8 prefix swap
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(cls));
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(buf);
    out.writeLong(in.readLong()); // magic, minor, major
    int count = in.readUnsignedShort();
    out.writeShort(count);
    for (int i = 1; i < count; i++) {
      int tag = in.readUnsignedByte();
      out.writeByte(tag);
      if (tag == 1) {
        // ISO-8859-1 maps each byte to one char and back, so the modified UTF-8 bytes come through
        // unchanged; e.g. org/jetbrains/kotlin/com/intellij/psi/PsiFile becomes
        // com/intellij/psi/PsiFile, and the new length is written before it.
        byte[] r = new String(in.readNBytes(in.readUnsignedShort()), StandardCharsets.ISO_8859_1)
            .replace("org/jetbrains/kotlin/com/intellij/", "com/intellij/")
            .getBytes(StandardCharsets.ISO_8859_1);
        out.writeShort(r.length);
        out.write(r);
        continue;
      }
      int size = "\0\0\0\4\4\10\10\2\2\4\4\4\4\0\0\3\2\4\4\2\2".charAt(tag); // by tag
      if (size == 0) throw new IOException("constant pool tag " + tag);
      if (size == 8) i++; // Long and Double take two slots
      out.write(in.readNBytes(size));
    }
    out.write(in.readAllBytes()); // the rest refers to the pool by index only
    return buf.toByteArray();
  }
}
