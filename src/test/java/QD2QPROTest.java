/*
 * Checks a QDIMACS-to-QPRO converter by writing small inputs to a temporary directory, then
 * comparing the whole output file or the returned status code with the expected one. Conversions
 * run main in this JVM, while exit codes come from a child JVM.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QD2QPROTest {

    @TempDir
    Path dir;

    /**
     * Writes the text as a file of that name in the temporary directory and returns its path,
     * ready to pass as a converter argument.
     */
    private String write(String name, String text) throws IOException {
        return Files.writeString(dir.resolve(name), text).toString();
    }

    @Test
    void convertsQdimacsToQpro() throws IOException {
        String in = write("in.qdimacs", "c a comment\nc another\np cnf 3 3\ne 1 2 0\na 3 0\n"
                + "1 0\n-2 0\n2 -3 1 0\n");
        String out = dir.resolve("out.qpro").toString();

        QD2QPRO.main(new String[] {in, out});

        // Each variable is numbered one higher, so the header count 3 becomes 4. Units 1 and -2
        // fill the c block's positive and negative lines as 2 and 3. Clause 2 -3 1 becomes a d
        // block with positives 2 3 in ascending order and negative 4.
        assertEquals("QBF\n4\nq\ne 2 3\na 4\nc\n2\n3\nd\n2 3\n4\n/d\n/c\n/q\nQBF\n",
                Files.readString(Path.of(out)));

        // With zero clauses, the c block keeps its two literal lines, both empty. The same output
        // path is overwritten.
        String noClauses = write("noclauses.qdimacs", "p cnf 2 0\ne 1 2 0\n");
        QD2QPRO.main(new String[] {noClauses, out});
        assertEquals("QBF\n3\nq\ne 2 3\nc\n\n\n/c\n/q\nQBF\n", Files.readString(Path.of(out)));
    }

    /**
     * Starts the converter's main in a child JVM using this JVM's java binary and class path, logs
     * its merged output to child.log and returns the exit code.
     */
    private int exitStatus(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add("QD2QPRO");
        command.addAll(List.of(args));
        return new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(dir.resolve("child.log").toFile()).start().waitFor();
    }

    @Test
    void reportsErrors() throws Exception {
        String out = dir.resolve("out.qpro").toString();
        String noHeader = write("nohead.qdimacs", "c comment\ne 1 0\n1 0\n");
        assertEquals(QD2QPRO.INVALID_HEADER, new QD2QPRO(noHeader, out).createQPROFile());
        String badCount = write("badcount.qdimacs", "p cnf x 1\ne 1 0\n1 0\n");
        assertEquals(QD2QPRO.INVALID_HEADER, new QD2QPRO(badCount, out).createQPROFile());
        String onlyComments = write("comments.qdimacs", "c comment\n");
        assertEquals(QD2QPRO.INVALID_HEADER, new QD2QPRO(onlyComments, out).createQPROFile());
        // The doubled space between 1 and 2 is the only fault in this prefix line.
        String badQuant = write("badquant.qdimacs", "p cnf 2 1\ne 1  2 0\n1 0\n");
        assertEquals(QD2QPRO.INVALID_QUANTIFIERS, new QD2QPRO(badQuant, out).createQPROFile());
        String badClause = write("badclause.qdimacs", "p cnf 2 1\ne 1 2 0\n1 x 0\n");
        assertEquals(QD2QPRO.INVALID_MATRIX, new QD2QPRO(badClause, out).createQPROFile());

        assertEquals(QD2QPRO.INVALID_ARGS, exitStatus());
        assertEquals(QD2QPRO.INPUT_NOTFOUND, exitStatus(dir.resolve("missing.qdimacs").toString(), out));
        if (new File("/dev/full").exists()) {
            // a full device fails the flush when main closes the output
            assertEquals(QD2QPRO.IO_PROBLEM,
                    exitStatus(write("valid.qdimacs", "p cnf 1 1\ne 1 0\n1 0\n"), "/dev/full"));
        }
    }
}
