/*
 * These tests run NumeroPagine.main with an operation code, a FILE= argument and a DIRETTORIO=
 * argument that points at a JUnit temporary folder. They then read back the page file and the
 * outcome file that it writes in that folder. Helpers build PDFs with a chosen page count and add
 * invisible signatures without a certificate. From the asserts, mode 1 counts pages, mode 2 counts
 * signatures, and mode 3 sums pages and byte sizes over a list of paths.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PdfWriter;

public class NumeroPagineTest {

	/**
	 * A fresh folder is made for each test, so reusing names like a.pdf across tests cannot clash.
	 */
	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();

	//crea nella cartella di interscambio un pdf di n pagine
	private File creapdf(String nome, int pagine) throws Exception {
		File pdf = new File(cartella.getRoot(), nome);
		Document doc = new Document();
		PdfWriter.getInstance(doc, new FileOutputStream(pdf));
		doc.open();
		// Each pass starts a page and writes one paragraph, so pagine 3 yields a three-page file.
		for (int k=0;k<pagine;k++) {
			doc.newPage();
			doc.add(new Paragraph("Pagina " + (k+1)));
		}
		doc.close();
		return pdf;
	}

	//aggiunge al pdf una firma senza certificato, non visibile
	private void firma(File pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf.getPath());
		File firmato = new File(pdf.getPath() + ".firmato");
		// Append mode keeps earlier signatures, so calling this twice leaves two signatures in the
		// file.
		PdfStamper stamper = PdfStamper.createSignature(reader, new FileOutputStream(firmato), '\0', null, true);
		PdfSignatureAppearance aspetto = stamper.getSignatureAppearance();
		aspetto.setCryptoDictionary(new PdfSignature(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED));
		HashMap riservati = new HashMap();
		// The Contents placeholder gets 100 bytes; 48 zero bytes written as hex take 96 characters
		// plus two angle brackets, 98, which fits.
		riservati.put(PdfName.CONTENTS, Integer.valueOf(100));
		aspetto.preClose(riservati);
		PdfDictionary contenuto = new PdfDictionary();
		contenuto.put(PdfName.CONTENTS, new PdfString(new byte[48]).setHexWriting(true));
		aspetto.close(contenuto);
		// The reader is closed before the signed copy replaces the file it was reading.
		reader.close();
		Files.move(firmato.toPath(), pdf.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private String leggi(String nome) throws Exception {
		// Bytes are decoded with the platform default charset.
		return new String(Files.readAllBytes(new File(cartella.getRoot(), nome).toPath()));
	}

	private String direttorio() {
		return "DIRETTORIO=" + cartella.getRoot().getPath();
	}

	@Test
	public void contaPagine() throws Exception {
		creapdf("a.pdf", 3);
		NumeroPagine.main(new String[] {"1", "FILE=a.pdf", direttorio()});
		// Both output files use CRLF line endings.
		assertEquals("Pagine=3\r\n", leggi(NumeroPagine.FILEPAG));
		assertEquals("00|Operazione eseguita correttamente\r\n", leggi(NumeroPagine.ESITO));

		Files.write(cartella.newFile("testo.pdf").toPath(), "non un pdf".getBytes());
		NumeroPagine.main(new String[] {"1", "FILE=testo.pdf", direttorio()});
		assertEquals("03|Analisi file PDF non riuscita\r\n", leggi(NumeroPagine.ESITO));
	}

	@Test
	public void contaFirme() throws Exception {
		File pdf = creapdf("a.pdf", 1);
		NumeroPagine.main(new String[] {"2", "FILE=a.pdf", direttorio()});
		// Mode 2 reports its count under the "Pagine=" key, so an unsigned file gives 0.
		assertEquals("Pagine=0\r\n", leggi(NumeroPagine.FILEPAG));

		firma(pdf);
		firma(pdf);
		NumeroPagine.main(new String[] {"2", "FILE=a.pdf", direttorio()});
		assertEquals("Pagine=2\r\n", leggi(NumeroPagine.FILEPAG));
		assertEquals("00|Operazione eseguita correttamente\r\n", leggi(NumeroPagine.ESITO));
	}

	@Test
	public void listaSommaPagineESize() throws Exception {
		File uno = creapdf("uno.pdf", 2);
		File due = creapdf("due.pdf", 5);
		File lista = cartella.newFile("lista.txt");
		// The third path names a file that is never created.
		Files.write(lista.toPath(), (uno.getAbsolutePath() + "\n" + due.getAbsolutePath() + "\n"
				+ new File(cartella.getRoot(), "manca.pdf").getAbsolutePath() + "\n").getBytes());

		NumeroPagine.main(new String[] {"3", "FILE=lista.txt", direttorio()});

		// 2+5 pages and the two real sizes: the missing entry adds nothing and the outcome stays
		// 00.
		assertEquals("Pagine=7\r\nSize=" + (uno.length() + due.length()) + "\r\n", leggi(NumeroPagine.FILEPAG));
		assertEquals("00|Operazione eseguita correttamente\r\n", leggi(NumeroPagine.ESITO));
	}

	@Test
	public void codiciEsito() throws Exception {
		creapdf("a.pdf", 1);
		// Unknown operation code 9 gives outcome 04.
		NumeroPagine.main(new String[] {"9", "FILE=a.pdf", direttorio()});
		assertEquals("04|Operazione non ammessa\r\n", leggi(NumeroPagine.ESITO));

		//il file mancante chiude il processo con System.exit: lo si esegue in una JVM figlia
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process figlio = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				"NumeroPagine", "1", "FILE=manca.pdf", direttorio()).inheritIO().start();
		// The exit status matches the numeric outcome code, and the outcome file is written before
		// the process ends.
		assertEquals(6, figlio.waitFor());
		assertEquals("06|Documento PDF non presente nella cartella di interscambio\r\n", leggi(NumeroPagine.ESITO));
	}
}
