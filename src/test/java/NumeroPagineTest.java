import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

public class NumeroPagineTest {

	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();

	//crea nella cartella di interscambio un pdf di n pagine
	private File creapdf(String nome, int pagine) throws Exception {
		File pdf = new File(cartella.getRoot(), nome);
		Document doc = new Document();
		PdfWriter.getInstance(doc, new FileOutputStream(pdf));
		doc.open();
		for (int k=0;k<pagine;k++) {
			doc.newPage();
			doc.add(new Paragraph("Pagina " + (k+1)));
		}
		doc.close();
		return pdf;
	}

	private String leggi(String nome) throws Exception {
		return new String(Files.readAllBytes(new File(cartella.getRoot(), nome).toPath()));
	}

	private String direttorio() {
		return "DIRETTORIO=" + cartella.getRoot().getPath();
	}

	@Test
	public void listaSommaPagineESize() throws Exception {
		File uno = creapdf("uno.pdf", 2);
		File due = creapdf("due.pdf", 5);
		File lista = cartella.newFile("lista.txt");
		Files.write(lista.toPath(), (uno.getAbsolutePath() + "\n" + due.getAbsolutePath() + "\n"
				+ new File(cartella.getRoot(), "manca.pdf").getAbsolutePath() + "\n").getBytes());

		NumeroPagine.main(new String[] {"3", "FILE=lista.txt", direttorio()});

		assertEquals("Pagine=7\r\nSize=" + (uno.length() + due.length()) + "\r\n", leggi(NumeroPagine.FILEPAG));
		assertEquals("00|Operazione eseguita correttamente\r\n", leggi(NumeroPagine.ESITO));
	}

	@Test
	public void codiciEsito() throws Exception {
		creapdf("a.pdf", 1);
		NumeroPagine.main(new String[] {"9", "FILE=a.pdf", direttorio()});
		assertEquals("04|Operazione non ammessa\r\n", leggi(NumeroPagine.ESITO));

		//il file mancante chiude il processo con System.exit: lo si esegue in una JVM figlia
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process figlio = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				"NumeroPagine", "1", "FILE=manca.pdf", direttorio()).inheritIO().start();
		assertEquals(6, figlio.waitFor());
		assertEquals("06|Documento PDF non presente nella cartella di interscambio\r\n", leggi(NumeroPagine.ESITO));
	}
}
