/*
 * Writes a training session's arrow scores to a PDF on external storage using the iText library.
 * The constructor derives the file name from the session date and caches the title, the formatted
 * date and the round, end and arrow counts of the session type. export runs a fixed sequence: open
 * a writer, set the footer, open the document, then add metadata, the title page and one score
 * table per round, and close. Scores come from the punt_flechas table for the session's database
 * id or from the array passed in, chosen by storedInBD.
 */
package com.teltaFen;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import harmony.java.awt.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExportToPDF {
	
	/**
	 * Full path of the PDF, readable by the caller right after construction.
	 */
	public String FILE = "";
	/**
	 * Set with a message whenever export or one of its steps fails.
	 */
	public String ERROR = "";
	
	private File pdfFile = null;
	/**
	 * When true, scores are read from the database; when false, from arrows in shooting order.
	 */
	private boolean storedInBD = false;
	private Flecha[] arrows = null;
		
	private Context context;
	private Resources res;
	
	private Document document;
	private PdfWriter PDFwriter = null;
	private Rectangle currentPageSize = PageSize.A4;
	
	private TiradaEntrenamiento tirada;
	private String TITLE;
	private String FECHA;
	private static String Meta_subject = "TeltaFen data export";
	private static String Meta_author = "TeltaFen";
	private static String Meta_creator = "TeltaFen";

	
	/**
	 * Copied from the session type; they set the table width and bound the loops in addContent.
	 */
	private int numFlechasPorEntrada, numEntradasPorRonda, numRondas;

	public ExportToPDF(TiradaEntrenamiento _tirada, Context _context, boolean _storedInBD, Flecha[] _arrows) {
		Date date = new Date(_tirada.fecha);
		DateFormat df = DateFormat.getDateTimeInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss");
		
		// Calcular el nombre del fichero ...../[año]_[mes]_[día]-[hora]_[min]_[seg].pdf
		FILE = Environment.getExternalStorageDirectory().toString() + "/TeltaFen/" + sdf.format(date) + ".pdf";
		pdfFile = new File(FILE);
		
		tirada = _tirada;
		context = _context;
		res = context.getResources();
		TITLE = _tirada.tipoTirada.getDesc(context);
		FECHA = df.format(date);	
		document = new Document(currentPageSize);
		numFlechasPorEntrada = tirada.tipoTirada.numFlechasPorEntrada;
		numEntradasPorRonda = tirada.tipoTirada.numEntradasPorRonda;
		numRondas = tirada.tipoTirada.numRondas;
		
		storedInBD = _storedInBD;
		arrows = _arrows;
	}
	
	/**
	 * Each step runs only if the one before succeeded, and the error is recorded in ERROR. Inside
	 * this method the local res shadows the Resources field.
	 */
	public boolean export () {
		boolean res = false;
		FileOutputStream fileOS = null;
		
		String state = Environment.getExternalStorageState(); 
		if (!state.equals(Environment.MEDIA_MOUNTED) ) {
			ERROR = "Storage error: " + state;
		} 
		else if (!new File(pdfFile.getParent()).exists() && !new File(pdfFile.getParent()).mkdirs()) {
			ERROR = "Make dir. error: Can't create " + pdfFile.getPath() + " path";
		} 
		else
		try {					
			fileOS = new FileOutputStream(FILE);
			PDFwriter = PdfWriter.getInstance(document, fileOS);
			// The footer is set before document.open so that it applies from the first page on.
			res = addFooter();
			if (res) {
				document.open();
				addMetaData();
				res = addTitlePage();
				if (res) {
					res = addContent();
					if (res) {
						document.resetFooter();
						document.close();
					}
				}
			}
		} catch (Exception e) {
			res = false;
			ERROR = e.toString();
			e.printStackTrace();
		}
		// On a failure the document is left unclosed, so its file is closed here.
		if (!res && fileOS != null)
			try {
				fileOS.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return res;
	}
	
	// Funciones privadas
	
	// Meta-data
	private void addMetaData() {    
		document.addTitle(TITLE + " - " + FECHA);
		document.addSubject(Meta_subject);
		document.addAuthor(Meta_author);
		document.addCreator(Meta_creator);
	}
	
	
	private boolean addTitlePage() throws DocumentException {
	    boolean result = true;
		Font catTitulo = new Font(5, 20);
		Paragraph preface = new Paragraph(TITLE, catTitulo);
		
		Font smallBold = new Font(5, 10);
		Paragraph subTitulo = new Paragraph(FECHA, smallBold);
		
		preface.setAlignment(Element.ALIGN_CENTER);
		subTitulo.setAlignment(Element.ALIGN_CENTER);
		
		subTitulo.add(addEmptyLine(2));
		
		Image myImg;
		// The drawable is decoded and re-encoded as PNG bytes because iText builds its Image from
		// bytes, not from an Android Bitmap.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.icon_peque);
		bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
		try { 
			myImg = Image.getInstance(stream.toByteArray());
		} catch (MalformedURLException e) {
			ERROR = e.toString();
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			ERROR = e.toString();
			e.printStackTrace();
			return false;
		}
		myImg.setAlignment(0);
		 
        // add image to document
		document.add(myImg);
		
	    document.add(preface);
	    document.add(subTitulo);
	    
	    // If the session's round was not finished, a centred red warning goes below the date.
	    if (!tirada.roundFinished) {
	    	Font altoFont = new Font(5, 15);
			Paragraph subtExit = new Paragraph(res.getString(R.string.entre_roundUnfinished), altoFont);
			altoFont.setColor(255, 0, 0);
			subtExit.setAlignment(Element.ALIGN_CENTER);
	
			document.add(subtExit);
			document.add(addEmptyLine(2));
	    }
	    
	    return result;
	  }
	
	/**
	 * Builds a footer of the localized made-with text followed by the website as a clickable bold
	 * blue link; the true flag adds page numbers. Returns false only when the website string is
	 * not a valid URL.
	 */
	private boolean addFooter() {
		boolean res = true;
		
		Paragraph paragFooter = new Paragraph();
		Chunk madeWith = new Chunk(context.getString(R.string.pdf_madeWithAN) + " - ");
		Chunk link = new Chunk(context.getString(R.string.main_web), FontFactory.getFont(FontFactory.HELVETICA_BOLD, 20, Font.ITALIC, Color.BLUE));
			
		try {
			link.setAction(new PdfAction(new URL(context.getString(R.string.main_web))));
		} catch (MalformedURLException e1) {
			ERROR = e1.toString();
			e1.printStackTrace();
			return false;
		}
		paragFooter.add(madeWith);
		paragFooter.add(link);
		
		HeaderFooter footer = new HeaderFooter(paragFooter, true);
        document.setFooter(footer);
        
        return res;
	  }
	
	/**
	 * Reads scores in order and stops as soon as the last one is used. A partial session therefore
	 * gets only the rounds it reached, and its last end is short. With 6 arrows per end each table
	 * has 9 columns: end number, six scores, end sum and running subtotal.
	 */
	private boolean addContent() throws DocumentException {
		boolean end = false;
		int numFlechaTotal = 0;
		SQLiteDatabase DBread = null;
		Cursor c = null;
		
		// The database and cursor opened here are closed after the last table.
		if (storedInBD) {
			DBread = new DBwrapper(context, DBwrapper.DATABASE_NAME, null).getWritableDatabase();
			c = DBread.query("punt_flechas", null, "idTirada = " + tirada.idBDtirada, null, null, null, null);
			// With an empty cursor, or zero arrows in memory, end starts true and no table is
			// written.
			end = !c.moveToFirst();
		} else end = numFlechaTotal == tirada.numFlechas;
				
		Font fTituloTabla = new Font(Font.HELVETICA, 15);
		Font fCabecera =  new Font(Font.HELVETICA, 8);
		
		// Por cada ronda ...
		for (int ronda=0; (ronda < numRondas) && !end; ronda++) {		
			// Creo la tabla 
			PdfPTable table = new PdfPTable(3 + numFlechasPorEntrada);
			table.setWidthPercentage(60);
			
			// Añadir título ronda
			Paragraph subtitulo = new Paragraph(
					res.getString(R.string.entre_ronda)
					+ " " + (ronda+1)
					+ " - " + tirada.tipoTirada.distancias[ronda].distancia
					+ "m"
				, fTituloTabla);
			subtitulo.setAlignment(Element.ALIGN_CENTER);
			PdfPCell cellRondaTitulo = new PdfPCell (subtitulo);
			cellRondaTitulo.setColspan(3 + numFlechasPorEntrada);
			table.addCell(cellRondaTitulo);

			// Añadir cabecera
			PdfPCell cellTitulo = new PdfPCell(new Paragraph(res.getString(R.string.entre_entrada), fCabecera));
			table.addCell(cellTitulo);
			for (int i = 0; i < numFlechasPorEntrada; i++) {
				cellTitulo = new PdfPCell(new Paragraph(res.getString(R.string.entre_flecha) + " " + (i+1), fCabecera));
				table.addCell(cellTitulo);
			}
			cellTitulo = new PdfPCell(new Paragraph(res.getString(R.string.entre_TVsuma), fCabecera));
			table.addCell(cellTitulo);
			cellTitulo = new PdfPCell(new Paragraph(res.getString(R.string.entre_TVsubtotal), fCabecera));
			table.addCell(cellTitulo);
					
			// Por cada entrada...
			int sumaParcial = 0;
			// i is declared outside the arrow loop so that its final value, the count of arrows
			// written in this end, is still available to the padding step.
			for (int i, j=0; (j<numEntradasPorRonda) && !end; j++) {
				int sumaEntrada = 0;
				
				// Añadir contador entrada
				PdfPCell cell = new PdfPCell(new Paragraph(String.valueOf(j+1)));
				table.addCell(cell);
				
				// por cada flecha
				boolean hNoEntradaLlena = false;
				for (i = 0; (i<numFlechasPorEntrada) && !end; i++) {
					int puntuacion;
					
					if (storedInBD)	puntuacion = c.getInt(c.getColumnIndex("puntuacion"));
					else puntuacion = arrows[numFlechaTotal].getPuntuacion();
										
					// Añadir puntuacion
					cell = new PdfPCell(new Paragraph((puntuacion == 11) ? "X" : String.valueOf(puntuacion)));
					table.addCell(cell);

					// A score of 11 is shown as "X" and counted as 10: arrows 11, 9 and 8 show X,
					// 9 and 8 and sum to 27.
					sumaEntrada += (puntuacion == 11) ? 10 : puntuacion;
					
					// Mirar si quedan mas flechas
					numFlechaTotal++;
					if (storedInBD) {
						// isLast is checked before moveToNext, so end turns true right after the
						// last row's score is used.
						end = c.isLast();
						c.moveToNext();
					}
					else end = numFlechaTotal == tirada.numFlechas;
					
					// A short end is padded with empty cells to keep its column count. With 6
					// arrows per end and 4 written, i is 4 and two empty cells follow.
					if (end) hNoEntradaLlena = true;
				}
				
				// Si la entrada no estaba llena ...
				if (hNoEntradaLlena) for (int f = i; f < numFlechasPorEntrada; f++) {
					cell = new PdfPCell(new Paragraph(""));
					table.addCell(cell);
				}

				// sumaParcial is reset for each round, so the subtotal and the round total count
				// only this round.
				sumaParcial += sumaEntrada;
				
				// Añadir suma entrada
				cell = new PdfPCell(new Paragraph(String.valueOf(sumaEntrada)));
				table.addCell(cell);

				// Añadir suma
				cell = new PdfPCell(new Paragraph(String.valueOf(sumaParcial)));
				table.addCell(cell);
				
			}
			
			// Añadir suma ronda
			Paragraph paragTotal = new Paragraph(res.getString(R.string.entre_TVtotal) + " " + res.getString(R.string.entre_ronda).toLowerCase() + " = " + sumaParcial);
			paragTotal.setAlignment(Element.ALIGN_CENTER);
			cellRondaTitulo = new PdfPCell(paragTotal);
			cellRondaTitulo.setColspan(3 + numFlechasPorEntrada);
			table.addCell(cellRondaTitulo);
			
		    // A total width of 60 percent of the A4 width minus margins lets iText compute the
		    // table height before placing it. A table that would run past the bottom of the
		    // current page then starts a new page instead of splitting.
		    table.setTotalWidth((currentPageSize.getWidth() - document.leftMargin() - document.rightMargin()) * table.getWidthPercentage() / 100);
		    
		    // Cambiar de pagina si es posible que el siguiente grafico no entre en la actual
		    if (PDFwriter.getVerticalPosition(true) - table.getTotalHeight() < 0) document.newPage();
		    document.add(table);
		    // Spacing is added between tables, not after the last one.
		    if (!end) document.add(addEmptyLine(3));
		}
		
		if (storedInBD) {
			c.close();
			DBread.close();
		}
		return true;
	}
	
	/**
	 * Each nested " " paragraph adds one blank line, so number is the count of blank lines.
	 */
	private static Paragraph addEmptyLine(int number) {
		Paragraph paragraph = new Paragraph();
		for (int i = 0; i < number; i++) {
			paragraph.add(new Paragraph(" "));
		}
		return paragraph;
	}
}
