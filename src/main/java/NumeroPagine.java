/*
 * Reads PDF files with iText's PdfReader and reports page counts, signature counts, or page and
 * size totals for a list of PDFs, all inside an exchange directory given on the command line. main
 * first calls controllaparametri, which fills ope, direttorio and pdfsorg or ends the process, and
 * then dispatches on ope. Results go to a "conteggi" file through scriviuscita, which must be
 * called with opcode 1 to open it, then 2 or 4 to write lines, then 3 to close it. Every path
 * through main ends by having scrivierrore overwrite an "esito" file with a coded outcome line.
 */
import com.lowagie.text.pdf.PdfReader;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class NumeroPagine {

	private  FileInputStream   fis;
	private  FileOutputStream  fos;
	/**
	 * Stream for the conteggi file: null until scriviuscita(1) opens it, and shared by the later
	 * writes and close.
	 */
	private  FileOutputStream  flst=null;

	private  String  direttorio=new String("");          //DIRETTORIO di interscambio
	private  String  pdfsorg=new String("");             //pdf da processare
	private  String  appoggio=new String("xyzw.pdf");   //file di appoggio
	/**
	 * Operation code from the first argument: 1 counts pages, 2 counts signatures, 3 totals a list
	 * of PDFs; any other value is rejected in main.
	 */
	private int ope;
	private  String  pdfdest=new String("out.pdf");      //pdf risultante 
	private String target = new String("Codice");
	public static final String ESITO="esito";
	public static final String FILEPAG="conteggi";

	private static String FS = File.separator;


	byte[] flusso;
	private int          contatore;
	char        carattere;
	StringBuilder buffer = new StringBuilder();
	String testo="";

	boolean trace = false;
	/**
	 * Running sums over every readable PDF in list mode, written out by main after contapaglista
	 * returns.
	 */
	private int totpag=0;
	private int totsize=0;



	public static void main (String[] argv) throws Exception {

		NumeroPagine srv = new NumeroPagine();
		System.out.println("Parametri:"+argv.length);
		// Only the number of arguments is checked here, e.g. "1 FILE=a.pdf DIRETTORIO=/data";
		// which keys are present is checked in controllaparametri.
		if (argv.length>=3) {
			//esecuzione 
			System.out.println("Main");
			srv.controllaparametri(argv);
			switch (srv.ope) {
			case 1: if (srv.contapagine()) {
				System.out.println("Eseguita correttamente operazione su file pdf\n");
				srv.scrivierrore(0);
			}
			else {
				System.err.println("Errore durante analisi file pdf\n");
				srv.scrivierrore(3);
			}
			break;

			case 2: if (srv.verificafirma()) {
				System.out.println("Eseguita correttamente operazione su file pdf\n");
				srv.scrivierrore(0);
			}
			else {
				System.err.println("Errore durante analisi file pdf\n");
				srv.scrivierrore(3);
			}
			break;


			// contapaglista neither opens nor closes the conteggi file, so main does it here in
			// order: open, "Pagine=" total, "Size=" total, close.
			case 3: if (srv.contapaglista()) {
				srv.scriviuscita(1, 0);
				srv.scriviuscita(2, srv.totpag);
				srv.scriviuscita(4, srv.totsize);
				srv.scriviuscita(3, 0);
				System.out.println("Eseguita correttamente operazione su lista pdf\n");
				srv.scrivierrore(0);
			}
			else {
				System.err.println("Errore durante analisi file lista\n");
				srv.scrivierrore(3);
			}
			break;


			default : System.err.println("Operazione non ammessa\n");
				srv.scrivierrore(4);

			}
		}  //fine if parametri
		else {
			// direttorio is still empty here, so the esito file is written to the separator plus
			// "esito".
			System.err.println("Per gestione: operazione \"FILE=YYYY\" \"DIRETTORIO=XXXXXXXXX\"\n");
			srv.scrivierrore(1);
			System.exit(1);
		}

	} //fine main 

	public  void controllaparametri(String[] parametri) {

		trace("Funzione controllaparametri");

		// A non-numeric first argument throws NumberFormatException, which leaves main without
		// writing any esito file.
		ope=Integer.parseInt(parametri[0]);

		for (int k=1;k<parametri.length;k++) {
			int indiceuguale;
			String daprocessare=parametri[k].trim();

			indiceuguale = daprocessare.indexOf("=");

			// Keys match as case-insensitive prefixes and the value is everything after the first
			// '=', so "direttorio=/data/x" gives "/data/x"; a later argument with the same key
			// replaces an earlier one.
			if (     (daprocessare.toUpperCase().startsWith("DIRETTORIO")) &&  (indiceuguale!=-1)  ) {
				direttorio=daprocessare.substring(indiceuguale+1);
				File chkdir=new File(direttorio);
				if (chkdir.isDirectory()) {
				}
				else {
					System.err.println("Direttorio di interscambio non valido");
					scrivierrore(2);
					System.exit(2);
				}
			}             	
			if (     (daprocessare.toUpperCase().startsWith("FILE") ) &&  (indiceuguale!=-1)  ) {
				pdfsorg=daprocessare.substring(indiceuguale+1);
			}
			// TRACE must be the whole argument; it turns on output from trace(), including the
			// argument echo at the end of this method.
			if (     (daprocessare.toUpperCase().equals("TRACE") ) ) {
				trace=true;
			}

		}

		File st=new File(direttorio + FS +pdfsorg);

		System.out.println("lista= " + st);

		// A missing DIRETTORIO argument is caught only after the loop, ending with esito code 01
		// and exit status 1.
		if (direttorio.equals("")) {
			System.err.println("Per gestione: operazione \"FILE=YYYY\" \"DIRETTORIO=XXXXXXXXX\"\n");
			scrivierrore(1);
			System.exit(1);
		}

		// A source file that does not exist ends the process with esito code 06 and exit status 6.
		if (!st.exists() ) {

			System.err.println("File non presente nella cartella di interscambio");
			scrivierrore(6);
			System.exit(6);
		}
		for (int k=0;k<parametri.length;k++) {            	
			trace(parametri[k]);
		}
	}       //fine controllo parametri

	public boolean contapagine() {

		String infile=new String(direttorio + FS + pdfsorg);
		
	    System.out.println("Document");

		try {
			// The conteggi file is opened before reading, so the catch block can still close it
			// with opcode 3.
			scriviuscita(1,0);
			this.fis = new FileInputStream(infile);
			System.out.println(infile);
			PdfReader inputPDF = new PdfReader(fis);

			ArrayList	firme = new ArrayList();
			// In this mode the signature names are only printed; they do not affect the result.
			firme=inputPDF.getAcroFields().getSignatureNames();
			if (firme.isEmpty()) {
				System.out.println("NON FIRMATO !!!!!!!!!!!!  ");
			}
			else {
				System.out.println("FIRMATO !!!!!!!!!!!!  ");
			}



			    System.out.println("PdfReader");
					int totNOfPages = inputPDF.getNumberOfPages();
					System.out.println("NUMERO PAGINE = "+totNOfPages);
					
					// Writes one line such as "Pagine=12" for a twelve-page document.
					scriviuscita(2,totNOfPages);
					scriviuscita(3,0);

				return true;
		}
		catch (Exception e) {
			System.out.println(infile);
			e.printStackTrace();
			scriviuscita(3,0);
			return false;

		}
		finally {
			// Runs on success and on failure, so the input stream is released either way.
			chiudi(fis);
		}
		

	}
	
	
	public boolean verificafirma() {
		
		String infile=new String(direttorio + FS + pdfsorg);
		
		try {
			scriviuscita(1,0);
			this.fis = new FileInputStream(infile);
			System.out.println(infile);
			PdfReader inputPDF = new PdfReader(fis);

			ArrayList	firme = new ArrayList();
			firme=inputPDF.getAcroFields().getSignatureNames();
			if (firme.isEmpty()) {
				System.out.println("NON FIRMATO !!!!!!!!!!!!  ");
				scriviuscita(2,0);
			}
			else {
				System.out.println("FIRMATO !!!!!!!!!!!!  ");
				// The signature count goes into the same "Pagine=" line, e.g. two signature fields
				// give "Pagine=2"; unsigned gives "Pagine=0".
				scriviuscita(2,firme.size());
			}
			
			scriviuscita(3,0);
			
			return true;
		}
		catch(Exception e) {
			System.out.println(infile);
			e.printStackTrace();
			scriviuscita(3,0);
			return false;

		}
		finally {
			chiudi(fis);
		}
	}

	
	/**
	 * The source file is a text list with one PDF path per line; each path is opened as written,
	 * not resolved against direttorio.
	 */
	public boolean contapaglista() {
		
		FileReader f=null;
		try {
			f = new FileReader(direttorio + FS +pdfsorg);
		}
		catch(IOException ioe) {
			// An unreadable list returns false, and main then records esito code 03.
			return false;
		}
		BufferedReader b = new BufferedReader(f);
		String s;

		while (true) {
			try {
				s = b.readLine();
			} catch (IOException ioe) {
				chiudi(b);
				return false;
			}
			if(s==null) {
				chiudi(b);
				return true;
			}
			System.out.println(s);
			String infile=new String(s);

			// A PDF that fails to open or parse is printed and skipped, leaving the totals
			// unchanged; the loop continues and the method can still return true.
			try {
				this.fis = new FileInputStream(infile);

				PdfReader inputPDF = new PdfReader(fis);
				
				ArrayList	firme = new ArrayList();
				firme=inputPDF.getAcroFields().getSignatureNames();
				if (firme.isEmpty()) {
					System.out.println("NON FIRMATO !!!!!!!!!!!!  ");
				}
				else {
					System.out.println("FIRMATO !!!!!!!!!!!!  ");
				}
				
				int totNOfPages = inputPDF.getNumberOfPages();
				// Length of the PDF in bytes as reported by the reader, added to totsize.
				int docsize = inputPDF.getFileLength();
				totpag+=totNOfPages;
				totsize+=docsize;
				
				
				System.out.println("PAGINE DOCUMENTO= "+totNOfPages);
				System.out.println("SIZE DOCUMENTO= "+docsize);
				System.out.println("TOTALE PAGINE = "+totpag);
				System.out.println("TOTALE SIZE = "+totsize);
			}
			catch (Exception e) {
				e.printStackTrace();

			}
			finally {
				chiudi(fis);
			}
		}

	}

	//chiudo un flusso aperto
	private void chiudi(Closeable flusso) {
		try {
			if (flusso!=null) flusso.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * opcode 1 recreates the conteggi file, 2 writes "Pagine=np", 4 writes "Size=np", and 3
	 * flushes and closes it; each line ends in CRLF. Errors are printed, not thrown, and this
	 * includes writing before opcode 1 has opened flst.
	 */
	public void scriviuscita(int opcode, int np) {       	//scrivo conteggi di risultato

		switch (opcode) {        		

		case 1:    //apro

			File filelist=new File(direttorio + FS + FILEPAG);
			// Removes counts left by an earlier run before the new stream is created.
			if (filelist.exists())
				filelist.delete();
			try {
				flst = new FileOutputStream(filelist);
			} catch (Throwable t) {
				t.printStackTrace();
				System.err.println("Errore apertura file conteggi");
			}
			break;

		case 2: //scrivo
			try {
				String pag="Pagine=";
				flst.write(pag.getBytes());
				flst.write(((np)+"\r\n").getBytes());

			} catch (Throwable t) {
				System.err.println("Errore scrittura file conteggi");
				t.printStackTrace();
			}
			break;
		case 4: //scrivo size
			try {
				String siz="Size=";
				flst.write(siz.getBytes());
				flst.write(((np)+"\r\n").getBytes());

			} catch (Throwable t) {
				System.err.println("Errore scrittura file conteggi");
				t.printStackTrace();
			}
			break;


		case 3:   //chiudo
			try {
				flst.flush();
				flst.close();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			break;
		}
	}  // fine scriviuscita


	/**
	 * Replaces the esito file in direttorio with the single line for codice, such as "03|Analisi
	 * file PDF non riuscita".
	 */
	public void scrivierrore(int codice) {
		String stringa=new String("");

		stringa=recuperadescrizione(codice);

		File filerr=new File(direttorio + FS + ESITO);
		filerr.delete();

		FileOutputStream fout = null;

		try {
			fout = new FileOutputStream(filerr);
		} catch (Throwable t) {
			t.printStackTrace();
			System.err.println("Errore apertura file logerror.txt");
			// If the outcome cannot be recorded, the process ends with status -1.
			System.exit(-1);
		}

		try {
			fout.write((stringa+"\r\n").getBytes());
		} catch (Throwable t) {
			System.err.println("Errore scrittura file logerror.txt");
			t.printStackTrace();
			System.exit(-1);
		}

		try {
			fout.flush();
			fout.close();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Maps codes 0 to 6 to "NN|text" lines; any other code returns an empty string, so the esito
	 * file holds only a line break.
	 */
	public String recuperadescrizione(int codice) {
		String errore=new String("");

		switch (codice) {

		case 0:
			errore="00|Operazione eseguita correttamente";
			break;
		case 1:
			errore="01|Parametri Errati";
			break;
		case 2: 
			errore="02|Direttorio Interscambio Errato";
			break;
		case 3:
			errore="03|Analisi file PDF non riuscita";
			break;
		case 4:
			errore="04|Operazione non ammessa";
			break;

		case 5:
			errore="05|Documento PDF cifrato, analisi non possibile";
			break;	

		case 6:
			errore="06|Documento PDF non presente nella cartella di interscambio";
			break;

		}

		return errore;

	}


	/**
	 * Prints only when the TRACE argument was given.
	 */
	public void trace(Object messaggio) {
		if (trace) 
			System.out.println(messaggio);
	}
}
