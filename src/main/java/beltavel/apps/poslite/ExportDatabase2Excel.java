/*
 * Runs one table transfer between the app database and an .xls file in the public Downloads
 * directory, on a background thread. args[0] is the file's base name and sheet name, args[1] and
 * args[2] bound the period queries, args[3] picks the query or table, args[4] is the number used
 * by query 11, and args[5] chooses export when 0 and import otherwise. Export writes a header row
 * of column names and then one sheet row per cursor row. Import loads every cell of the first
 * sheet into a map, then updates or inserts one item per row. A progress dialog is shown through
 * the UI thread and dismissed in onPostExecute; any failure sets context1.gresult to false and
 * returns false.
 */
package beltavel.apps.poslite;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class ExportDatabase2Excel  extends AsyncTask<String, Void, Boolean> {
	  String excelfname;String f1;String f2;Cursor lc1;
	  ProgressDialog dialog;	 
	  /**
	   * Activity that supplies the database helper, the gresult flag, string resources and the UI
	   * thread for the dialog.
	   */
	  protected ExportData context1;
	  public ExportDatabase2Excel(ExportData _context) {
	    this.context1= _context;	    
	  }
	  protected void onPreExecute() {	    
	  }
	  @Override
	  protected Boolean doInBackground(final String... args) {	    
	    excelfname=args[0]+".xls";
	    f1=args[1];f2=args[2];
	    // Only query 11 uses zno; an empty or non-integer argument gives 0 through checkint.
	    int zno=checkint(args[4]);	    
	    int impexp =checkint(args[5]);
	    int eratab =checkint(args[5]);
	    // The dialog is made on the UI thread, which has the Looper that a dialog needs.
	    context1.runOnUiThread(new Runnable() { public void run() {
	    dialog = new ProgressDialog(context1);
	    if(impexp==0){dialog.setMessage(context1.getResources().getText(R.string.exportingtable).toString()+" "+args[0]);
	    }else{	    	
	    	dialog.setMessage(context1.getResources().getText(R.string.importingtable).toString()+" "+args[0]);	      
	    }
	    dialog.show();
	    }});
	    // Both directions use the same Downloads directory, so an exported file can be imported
	    // again under the same base name.
	    File exportDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	    if(impexp==0) {  
	    // The directory is created only when exporting; importing needs the file to exist already.
	    if (!exportDir.exists()) { exportDir.mkdirs(); }	    
	    File file = new File(exportDir, excelfname);
	    try {
	    	// createNewFile only reports here. When the query returns no rows nothing is written,
	    	// so a new file stays empty and an existing one keeps its old content.
	    	if (file.createNewFile()){ System.out.println("File is created!");System.out.println("myfile.xls "+file.getAbsolutePath());}
	    	else{ System.out.println("File already exists."); }	    	
	    	HSSFWorkbook hwb = new HSSFWorkbook();
	        HSSFSheet sheet = hwb.createSheet(args[0]);
	    	// The database is opened before the query and closed again in the finally block, on
	    	// success and on failure alike.
	    	context1.db.open();	     
	    	 // Queries 1, 2, 3, 9 and 10 are filtered by the period f1..f2, query 11 by zno, and
	    	 // the others read a whole table.
	    	 switch(checkint(args[3])){
	          case 1: lc1=context1.db.getpurchsxPeriod(f1, f2);break;	  
	          case 2: lc1=context1.db.getsalesxPeriod(f1, f2);break;	  
	          case 3: lc1=context1.db.getadjustxPeriod(f1, f2);break;	
	          case 4: lc1=context1.db.getAllItemsmnlus1();break;	
        	  case 5: lc1=context1.db.getAllItemsclts();break;	
        	  case 6: lc1=context1.db.getAllItemsprvs();break;
        	  case 7: lc1=context1.db.getallitemsemps();break;
        	  case 8: lc1=context1.db.getAllItemsmnlusInv();break;
        	  case 9: lc1=context1.db.getairtimexPeriod(f1, f2);break;
        	  case 10: lc1=context1.db.getcortezbydate(f1, f2);break;
        	  case 11: lc1=context1.db.getcortezbyzno(zno);break;
	         }	    	
	    	// Row 0 holds the column names, and data rows start at sheet row 1.
	    	if(lc1.getCount()>0){
	    	HSSFRow row = sheet.createRow(0);
	 	    for(int i=0;i<lc1.getColumnCount();i++){	 	    	
	        HSSFCell cell = row.createCell(i);
	 	    cell.setCellValue(lc1.getColumnName(i));
	 	    }	 	    
	 	   // x runs from 1 to the row count, so a 3-row result fills sheet rows 1, 2 and 3 under
	 	   // the header.
	 	   for(int x=1;x<lc1.getCount()+1;x++){	 	 	
	 		row=sheet.createRow(x);	 		
	 		for(int i=0;i<lc1.getColumnCount();i++){ 			
	 			// The type is read for each cell, so one column can hold numbers in some rows and
	 			// text in others.
	 			int tipodato= lc1.getType(i);
	 			HSSFCell celln = row.createCell(i);
	 			switch(tipodato){
	 			   // getLong keeps integers that are too large for an int.
	 			   case Cursor.FIELD_TYPE_INTEGER:celln.setCellValue(lc1.getLong(i));break;
	 			   case Cursor.FIELD_TYPE_FLOAT:celln.setCellValue(lc1.getDouble(i));break;
	 			   case Cursor.FIELD_TYPE_STRING:celln.setCellValue(lc1.getString(i));break;
	 			   // NULL and BLOB values also go through getString.
	 			   default:celln.setCellValue(lc1.getString(i));break;	 				
	 			}
	 		}
	 	  	// The cursor advances once for each sheet row written.
	 	  	lc1.moveToNext(); 	 		
	 	  	}	 	   
	    	// FileOutputStream truncates the file before the workbook is written, and the stream
	    	// is closed even when the write fails.
	    	FileOutputStream fileOut =new FileOutputStream(file);
	        try{hwb.write(fileOut);}finally{fileOut.close();}	    	
	    	}
	    	 lc1.close();
	    	context1.db.close();	    	
	     } catch (SQLException sqlEx) {
	      // Only failures set gresult here; a successful export leaves it unchanged.
	      Log.e("ExportData", sqlEx.getMessage(), sqlEx);
	      context1.gresult=false;
	     return false;
	     } catch (IOException e) {
		      Log.e("ExportData", e.getMessage(), e);	
		      context1.gresult=false; 
		      return false;
		 } finally {
		 // The cursor and database are also closed when an error stops the export.
		 if(lc1!=null) lc1.close();
		 context1.db.close();
		 }
		  return true; 			
	   }else{
		   
	     // Import reads args[0] plus ".xls" from the same directory.
	     File file = new File(exportDir, excelfname);	
		 try
		 {
		      FileInputStream myInput = new FileInputStream(file);
		      POIFSFileSystem myFileSystem = new POIFSFileSystem(myInput);
		      HSSFWorkbook hwb = new HSSFWorkbook(myFileSystem);
		      // Only the first sheet is read, whatever its name.
		      HSSFSheet worksheet = hwb.getSheetAt(0);
		      HSSFCell celln;long nrows;long ncols;
		      // getLastRowNum is zero-based, so a sheet with rows 0 to 5 gives nrows = 6.
		      nrows = worksheet.getLastRowNum()+1;
		      context1.db.open();
		      // Cell text is keyed "R<row>C<col>", so row 3 column 0 is "R3C0". Numeric cells are
		      // stored as plain number text, so 12 stays "12". A blank row or a missing cell reads "".
		      HashMap<String, String> mapvals = new HashMap<String, String>() { public String get(Object k) { return containsKey(k) ? super.get(k) : ""; } };
	            // Row 0 is the header and is skipped; missing rows are skipped too.
	            for(int i=1; i<nrows ; i++)
		        {
		    		HSSFRow rown=worksheet.getRow(i);
		    		if(rown==null) continue;
			        // getLastCellNum is one past the last cell index, so it serves directly as the
			        // loop bound.
			        ncols=rown.getLastCellNum();
		            for(int j=0; j<ncols; j++)
			       {
		 	          celln=rown.getCell(j);
		 	          if(celln==null) continue;
			          // A formula cell is read as the value it holds.
			          switch ( celln.getCellType( )==HSSFCell.CELL_TYPE_FORMULA ? celln.getCachedFormulaResultType( ) : celln.getCellType( ) ) {
			          case HSSFCell.CELL_TYPE_NUMERIC: 
			        	     double tvaln=celln.getNumericCellValue();
				             // BigDecimal.valueOf goes through Double.toString, so 2.50 becomes
				             // "2.5" and 10000000 stays "10000000" instead of taking exponent
				             // form.
				             mapvals.put("R"+i+"C"+j, BigDecimal.valueOf(tvaln).stripTrailingZeros().toPlainString());
				             break;
			          case HSSFCell.CELL_TYPE_STRING:
			        	     String tval=celln.getStringCellValue();
				             mapvals.put("R"+i+"C"+j, tval);
				             break;
			          default:
			        	     // Boolean, blank and error cells are stored as the cell's toString
			        	     // text.
			        	     tval=celln.toString();
				             mapvals.put("R"+i+"C"+j, tval);
			        	     break;
			          }
		        	   
		               
		               
		          }
		        }
		      
	            // Rows are written only after the whole sheet is in the map.
	            for(int i=1; i<nrows ; i++) {
	           // Only selector 1 writes anything; for other values the file is read but no rows
	           // are stored.
	           switch(checkint(args[3])){				
				  // When eratab is 1, the table is emptied while handling the first data row,
				  // before any insert.
				  case 1 :	if (eratab==1 && i==1) context1.db.deleteAllmnlus();	
					    // An empty cell or a decimal such as "12.5" gives 0 through checklint, and
					    // the break then skips only this row.
					    long vcod=checklint(mapvals.get("R"+i+"C0"));
					    if(vcod==0) {break;}					    
						// A lookup by code decides between update and insert, so importing the
						// same sheet twice updates the items instead of adding them again.
						lc1=context1.db.getItemmnluscod1(""+vcod);
						if(lc1.moveToFirst()){
						 // Columns C0 to C28 are passed in order. A missing cell reads "", which
						 // becomes 0.0 through getdvalue, 0 through checkint, or stays "" for the
						 // text fields.
						 context1.db.updateItemmnlus1(mapvals.get("R"+i+"C0"), mapvals.get("R"+i+"C1"),getdvalue(mapvals.get("R"+i+"C2"),0.0),getdvalue(mapvals.get("R"+i+"C3"),0.0),
				            getdvalue(mapvals.get("R"+i+"C4"),0.0),getdvalue(mapvals.get("R"+i+"C5"),0.0),getdvalue(mapvals.get("R"+i+"C6"),0.0),getdvalue(mapvals.get("R"+i+"C7"),0.0),
				            getdvalue(mapvals.get("R"+i+"C8"),0.0),getdvalue(mapvals.get("R"+i+"C9"),0.0),getdvalue(mapvals.get("R"+i+"C10"),0.0),getdvalue(mapvals.get("R"+i+"C11"),0.0),
				            getdvalue(mapvals.get("R"+i+"C12"),0.0),getdvalue(mapvals.get("R"+i+"C13"),0.0),getdvalue(mapvals.get("R"+i+"C14"),0.0),getdvalue(mapvals.get("R"+i+"C15"),0.0),
				            mapvals.get("R"+i+"C16"),mapvals.get("R"+i+"C17"),mapvals.get("R"+i+"C18"),getdvalue(mapvals.get("R"+i+"C19"),0.0),mapvals.get("R"+i+"C20"),
				            getdvalue(mapvals.get("R"+i+"C21"),0.0),checkint(mapvals.get("R"+i+"C22")),getdvalue(mapvals.get("R"+i+"C23"),0.0),getdvalue(mapvals.get("R"+i+"C24"),0.0),
				            checkint(mapvals.get("R"+i+"C25")),checkint(mapvals.get("R"+i+"C26")),mapvals.get("R"+i+"C27"),checkint(mapvals.get("R"+i+"C28")));
						}else{										
						context1.db.insertItemmnlus(mapvals.get("R"+i+"C0"), mapvals.get("R"+i+"C1"),getdvalue(mapvals.get("R"+i+"C2"),0.0),getdvalue(mapvals.get("R"+i+"C3"),0.0),
							   getdvalue(mapvals.get("R"+i+"C4"),0.0),getdvalue(mapvals.get("R"+i+"C5"),0.0),getdvalue(mapvals.get("R"+i+"C6"),0.0),getdvalue(mapvals.get("R"+i+"C7"),0.0),
								getdvalue(mapvals.get("R"+i+"C8"),0.0),getdvalue(mapvals.get("R"+i+"C9"),0.0),getdvalue(mapvals.get("R"+i+"C10"),0.0),getdvalue(mapvals.get("R"+i+"C11"),0.0),
								getdvalue(mapvals.get("R"+i+"C12"),0.0),getdvalue(mapvals.get("R"+i+"C13"),0.0),getdvalue(mapvals.get("R"+i+"C14"),0.0),getdvalue(mapvals.get("R"+i+"C15"),0.0),
								mapvals.get("R"+i+"C16"),mapvals.get("R"+i+"C17"),mapvals.get("R"+i+"C18"),getdvalue(mapvals.get("R"+i+"C19"),0.0),mapvals.get("R"+i+"C20"),
								getdvalue(mapvals.get("R"+i+"C21"),0.0),checkint(mapvals.get("R"+i+"C22")),getdvalue(mapvals.get("R"+i+"C23"),0.0),getdvalue(mapvals.get("R"+i+"C24"),0.0),
								checkint(mapvals.get("R"+i+"C25")),checkint(mapvals.get("R"+i+"C26")),mapvals.get("R"+i+"C27"),checkint(mapvals.get("R"+i+"C28")));												
						}
						// The lookup cursor is closed for each row, whichever branch ran.
						lc1.close();
				     break;				  
	           }
	          }
		      myInput.close();	
			  context1.db.close();
		 } catch (FileNotFoundException e) {
				e.printStackTrace();
			    context1.gresult=false;
			    context1.db.close();
			    return false;
			} catch (IOException e) {
				e.printStackTrace();
				context1.gresult=false;
				context1.db.close();
				return false;
			} 
		 return true;   	 		   
	   }	   
	   
	  }
	  
	  @Override
	  protected void onPostExecute(Boolean success) {  
	   // The dialog is dismissed whether the task succeeded or failed.
	   if (dialog.isShowing()) {
	     dialog.dismiss();
	   }
	  }	  
	  /**
	   * Commas become dots first, so "1,5" turns into "1.5", which parseInt rejects and which
	   * yields 0; any non-integer text gives 0.
	   */
	  public int checkint(final String myns){
			String temp1=myns.replace(',', '.');
			int i=0; try{i = Integer.parseInt(temp1);}catch(NumberFormatException nfe) {i = 0; }
			return i;
	   }
	  /**
	   * Same rule as checkint but for long values: "0012" gives 12 and "12.0" gives 0.
	   */
	  public Long checklint(final String myns){
			String temp1=myns.replace(',', '.');
			Long i=0L; try{i = Long.parseLong(temp1);}catch(NumberFormatException nfe) {i =0L; }
			return i;
	   }
	  /**
	   * Returns def for text that is not a number, including ""; commas are not converted here, so
	   * "2,5" also gives def.
	   */
	  public Double getdvalue(final String val,Double def){
			Double resp;
			try{resp=Double.parseDouble(val);}catch(NumberFormatException nfe) {resp=def;}
			return resp;
		}	  

}
