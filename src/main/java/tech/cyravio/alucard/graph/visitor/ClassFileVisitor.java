package tech.cyravio.alucard.graph.visitor;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.Consumer;

import org.objectweb.asm.ClassReader;

import tech.cyravio.alucard.graph.TypeRecord;
import tech.cyravio.alucard.graph.Record;

/**
 * Visits *.class files: the record is a TypeRecord named by the dotted class name, and the edges
 * go to every class in the constant pool.
 */
public final class ClassFileVisitor implements FileVisitor {
    /**
     * Constant pool tag of a class entry.
     */
    private static final int CONSTANT_CLASS = 7;

    @Override
    public void visitFile(String owner, String root, String relativePath, String name, InputStream inputStream, Consumer<Record> records) throws IOException {
        // Only the class name is used here; the constant pool is not walked.
        ClassReader classReader = new ClassReader(inputStream);
        records.accept(new TypeRecord(owner, root, relativePath, name, classReader.getClassName().replace('/', '.')));
    }

    @Override
    public void visitFile(String owner, String root, String relativePath, String name, InputStream inputStream, EdgeVisitor edgeVisitor) throws IOException {
        ClassReader classReader = new ClassReader(inputStream);
        TypeRecord record = new TypeRecord(owner, root, relativePath, name, classReader.getClassName().replace('/', '.'));
        // Sized by getMaxStringLength, so it fits any string that readUTF8 decodes from this
        // class.
        char[] buffer = new char[classReader.getMaxStringLength()];
        // The class's own entry is reported too, which is what marks the record explored.
        for (int i = 1; i < classReader.getItemCount(); ++i) {
            // The second slot of a long or double constant has no item and gives 0.
            int offset = classReader.getItem(i);
            // getItem gives the offset just past the tag byte, so the tag is read at offset - 1.
            // Array descriptors are class entries too and are reported with dots in place of
            // slashes.
            if (offset > 0 && classReader.readByte(offset - 1) == CONSTANT_CLASS) {
                edgeVisitor.visitEdge(record, classReader.readUTF8(offset, buffer).replace('/', '.'), 1.0);
            }
        }
    }
}
