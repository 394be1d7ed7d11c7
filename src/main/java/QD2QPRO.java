/*
 * Converts a QDIMACS quantified Boolean formula file into QPRO text, adding one to every variable
 * number on the way. main opens the input and output files through the constructor, runs
 * createQPROFile and closes both files, exiting with a status code when anything fails.
 * createQPROFile reads the comments, then the header, then the quantifier lines and finally the
 * clause lines. Each stage reads through nextLine and leaves the first line it did not consume in
 * the shared line field for the next stage, so the stages must run in that order.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class QD2QPRO {

    /**
     * Negative codes are returned by createQPROFile and passed straight to System.exit as the
     * process status.
     */
    public static final int INVALID_HEADER = -1;
    public static final int INVALID_COMMENTS = -2;
    public static final int INVALID_QUANTIFIERS = -3;
    public static final int INVALID_MATRIX = -4;

    public static final int VALID_FILE = 0;
    public static final int INVALID_ARGS = 3;
    public static final int INPUT_NOTFOUND = 1;
    public static final int IO_PROBLEM = 2;

    private BufferedReader qdIn;
    private BufferedWriter qproOut;
    /**
     * Holds the most recently read input line, or null once the input is exhausted.
     */
    private String line;

    public static void main(String[] args) {

        QD2QPRO qd2qpro = null;
        try {
            // The first argument names the input file and the second names the output file. Too
            // few arguments raise an index exception, which the last catch handles.
            qd2qpro = new QD2QPRO(args[0], args[1]);
        } catch (FileNotFoundException e) {
            System.err.println("qdimacs input file not found");
            System.exit(INPUT_NOTFOUND);
        } catch (IOException e) {
            System.err.println("cannot create output file");
            System.exit(IO_PROBLEM);
        } catch (IndexOutOfBoundsException e) {
            System.err.println("invalid number of arguments");
            System.err.println("usage: qd2qpro in.qdimacs out.qpro");
            System.exit(INVALID_ARGS);
        }


        // Every failed construction calls System.exit, so qd2qpro is set by the time this line
        // runs.
        int status = qd2qpro.createQPROFile();

        try {
            qd2qpro.close();
        } catch (IOException e) {
            e.printStackTrace();
            status = IO_PROBLEM;
        }

        // On success main returns normally, so the process exits with status 0.
        if (status != VALID_FILE)
            System.exit(status);
    }

    /**
     * Closing the writer flushes its buffer, so output is only complete after this call.
     */
    private void close() throws IOException {
        qdIn.close();
        qproOut.close();
    }

    private String nextLine() throws IOException {
        line = qdIn.readLine();
        return line;
    }

    private void println(String str) throws IOException {
        qproOut.write(str + "\n");
    }

    private void print(String str) throws IOException {
        qproOut.write(str);
    }

    /**
     * Always reads at least one line, then stops at end of input or at the first line that does
     * not start with "c".
     */
    private void skipComments() throws IOException {
        do {
            nextLine();
        } while (line != null && line.startsWith("c"));
    }

    public QD2QPRO(String qdFileName, String qproFileName) throws IOException {
        qdIn = new BufferedReader(new FileReader(qdFileName));
        qproOut = new BufferedWriter(new FileWriter(qproFileName));
    }

    /**
     * Copies the quantifier lines, shifting every variable number up by one
     * and dropping the terminating 0.
     */
    private void parseQuant() throws IOException {
        // Discards the header line that createQPROFile left in line.
        nextLine();
        while (line != null && (line.startsWith("e") || line.startsWith("a"))) {
            String[] vars = line.split(" ");
            print(vars[0] + " ");
            // Stops before the last two tokens, because the last one is the terminating 0 and the
            // one before it is printed without a trailing space. For example, "e 1 2 0" gives "e 2
            // 3".
            for (int i = 1; i < vars.length - 2; i++) {
                print(Integer.parseInt(vars[i]) + 1 + " ");
            }
            println(Integer.parseInt(vars[vars.length-2]) + 1 + "");

            nextLine();
        }

    }


    private void printLits(List<Integer> literals) throws IOException {
        // Sorts the caller's list in place, in ascending order. An empty list prints only a
        // newline.
        Collections.sort(literals);
        Iterator<Integer> it = literals.iterator();

        while (it.hasNext()) {
            Integer lit = it.next();
            print(lit + 1 + "");
            if (it.hasNext())
                print(" ");
        }
        println("");

    }

    private List<Integer> getPosLits(List<Integer> lits) {
        List<Integer> posLits = new ArrayList<>();

        for (int lit : lits) {
            if (lit > 0)
                posLits.add(lit);
        }

        return posLits;
    }

    /**
     * Returns the absolute values of the negative literals.
     */
    private List<Integer> getNegLits(List<Integer> lits) {
        List<Integer> negLits = new ArrayList<>();

        for (int lit : lits) {
            if (lit < 0)
                negLits.add(lit * -1);
        }

        return negLits;
    }

    /**
     * Expects line to already hold the first clause line left by parseQuant, and reads until end
     * of input.
     */
    private void parseFormulaBody() throws IOException {
        List<Integer> posUnits = new ArrayList<>();
        List<Integer> negUnits = new ArrayList<>();

        List<List<Integer>> clauses = new ArrayList<>();

        while (line != null) {

            String[] literals = line.split(" ");

            // a line with a single literal and the terminating 0 is a unit clause
            if (literals.length != 2) {
                List<Integer> clause = new ArrayList<>();

                // Skips the last token, the terminating 0. An empty line or a lone "0" yields an
                // empty clause.
                for (int i = 0; i < literals.length - 1; i++) {
                    clause.add(Integer.parseInt(literals[i]));
                }
                clauses.add(clause);
            } else {
                // "-3 0", for example, adds 3 to negUnits, and printLits later writes it as 4.
                Integer intValue = Integer.parseInt(literals[0]);

                if (intValue > 0)
                    posUnits.add(intValue);
                else
                    negUnits.add(intValue * -1);
            }
            nextLine();
        }


        //output

        println("c");
        // Unit clauses go out first, as one line of positive variables and one line of negated
        // variables.
        printLits(posUnits);
        printLits(negUnits);

        Iterator<List<Integer>> it = clauses.iterator();
        while (it.hasNext()) {
            List<Integer> clause = it.next();

            List<Integer> posLits = getPosLits(clause);
            List<Integer> negLits = getNegLits(clause);

            // Drops empty clauses produced by blank lines or a lone "0".
            if(clause.size() != 0) {
                println("d");
                printLits(posLits);
                printLits(negLits);
                println("/d");
            }
        }
        println("/c");

    }


    /**
     * Converts the input file and returns VALID_FILE or an error code.
     */
    public int createQPROFile() {
        try {
            skipComments();
        } catch (IOException e) {
            return INVALID_COMMENTS;
        }

        // skipComments leaves the first line not starting with "c" in the line field, or null.
        if (line == null || !line.startsWith("p")) {
            return INVALID_HEADER;
        }

        // A header such as "p cnf 5 3" splits into tokens, and token 2 is the variable count, so
        // this writes "QBF" and then 6.
        String[] header = line.split(" ");

        try {
            println("QBF\n" + (Integer.parseInt(header[2]) + 1));
        } catch (NumberFormatException e) {
            return INVALID_HEADER;
        } catch (IOException e) {
            return INVALID_HEADER;
        }

        try {
            println("q");
        } catch (IOException e) {
            e.printStackTrace();
            return IO_PROBLEM;
        }

        try {
            parseQuant();
        } catch (IOException | NumberFormatException e) {
            return INVALID_QUANTIFIERS;
        }
        try {
            parseFormulaBody();
        } catch (IOException | NumberFormatException e) {
            return INVALID_MATRIX;
        }

        try {
            println("/q");
            println("QBF");
        } catch (IOException e) {
            e.printStackTrace();
            return IO_PROBLEM;
        }

        return VALID_FILE;
    }

}
