/*
 * Runs one table transfer between the app database and a .csv file in the public Downloads
 * directory, on a background thread. args[0] is the base name, args[1] and args[2] bound the
 * period queries, args[3] picks the query or table, and args[4] chooses export when 0 and import
 * otherwise. Export writes a header line of column names and then one line per cursor row. Import
 * reads every line after the header and, for selector 1, updates or inserts one item per line,
 * keyed by the code in the first field. The progress dialog is shown through the UI thread and
 * dismissed in onPostExecute, and gresult records the outcome on failure and on a successful
 * import.
 */
package beltavel.apps.poslite;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> {
  /**
   * impexp stays 0 (export) until doInBackground reads args[4].
   */
  int impexp=0;String csvfname;String f1;String f2;Cursor lc1;
  ProgressDialog dialog;	 
  protected ExportData context1;
  public ExportDatabaseCSVTask(ExportData _context) {
    this.context1= _context;
  }
  protected void onPreExecute() {
    
  }
  @Override
  protected Boolean doInBackground(final String... args) {
    
    csvfname=args[0]+".csv";
    f1=args[1];f2=args[2];
    impexp =checkint(args[4]);
    // The dialog is made on the UI thread, which has the Looper that a dialog needs.
    context1.runOnUiThread(new Runnable() { public void run() {
    dialog = new ProgressDialog(context1);
    dialog.setMessage(context1.getResources().getText(R.string.exportingtable).toString()+" "+args[0]);
    dialog.show();
    }});
    File exportDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
   if(impexp==0) {  
    if (!exportDir.exists()) { exportDir.mkdirs(); }
    File file = new File(exportDir, csvfname);
    CSVWriter csvWrite=null;
     try {
    	// FileWriter truncates an existing file, so createNewFile only reports whether the file
    	// was new.
    	if (file.createNewFile()){ System.out.println("File is created!");System.out.println("myfile.csv "+file.getAbsolutePath());}
    	else{ System.out.println("File already exists."); }
    	csvWrite = new CSVWriter(new FileWriter(file));
    	context1.db.open();
         // Queries 1, 2, 3, 9 and 10 are filtered by the period f1..f2; the others read a whole
         // table.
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
         }    	
    	 // The header is written before the row count is checked, so an empty result still gives a
    	 // file with one header line.
    	 csvWrite.writeNext(lc1.getColumnNames());
    	 // One array is reused for every line; each slot is overwritten before writeNext.
    	 String arrStr[] = new String[lc1.getColumnCount()];    	 
    	 if(lc1.getCount()>0) {   	 
    	 // The count check keeps this do-while from running when the result is empty.
    	 do {
    	 	 for(int i=0;i<lc1.getColumnCount();i++){ 	 			
    	 	 switch(lc1.getType(i)){
    	 		  // In full: getString gives a REAL with 6 digits only, getInt cuts an integer past 10 digits.
    	 		  case Cursor.FIELD_TYPE_INTEGER:arrStr[i] =""+lc1.getLong(i);break;
    	 		  // The text comes from Double.toString, so 2.5 gives "2.5" and 0.0001 gives
    	 		  // "1.0E-4".
    	 		  case Cursor.FIELD_TYPE_FLOAT:arrStr[i] =""+lc1.getDouble(i);break;
    	 		  case Cursor.FIELD_TYPE_STRING:arrStr[i] =lc1.getString(i);break;
    	 		  default:arrStr[i] =lc1.getString(i);break;	 			
    	 		}
    	 	}
    	 csvWrite.writeNext(arrStr);   
    	 }while(lc1.moveToNext());}
    	 // Closing flushes the writer into the file; the finally block closes it again and ignores
    	 // any error.
    	 csvWrite.close();
    	lc1.close();
    	context1.db.close();
      } catch (SQLException sqlEx) {
      Log.e("ExportData", sqlEx.getMessage(), sqlEx);
      context1.gresult=false;
      return false;
      } catch (IOException e) {
      Log.e("ExportData", e.getMessage(), e);	
      context1.gresult=false; 
      return false;
      } finally {
      // The writer, cursor and database are also closed when an error stops the export.
      try{ if(csvWrite!=null) csvWrite.close(); }catch(IOException e){}
      if(lc1!=null) lc1.close();
      context1.db.close();
      }
      return true; 
    
    }else{
    File file = new File(exportDir, csvfname);	
    CSVReader reader=null;
	try {
	    // The last argument skips one line, which is the header written by export.
	    reader = new CSVReader(new FileReader(file), ',' , '"' , 1);    
	    Long vcod;
	    // readAll loads the whole file into memory before any line is stored.
	    for (String[] nextLine : reader.readAll()) {
	        // nextLine[] is an array of values from the line
	    	// The database is opened and closed once per line.
	    	context1.db.open();
   		 	// Only selector 1 writes to the database; for other values the lines are read and
   		 	// dropped.
   		 	switch(checkint(args[3])){
   		 	  case 1:
   		 	   // Field 0 is the code. A code that is zero or not an integer skips the line, and so
   		 	   // does a line with fewer than the 29 values read below.
   		 	   vcod=checklint(nextLine[0]);
   		 	   if(vcod==0 || nextLine.length<29) break;
			   // A lookup by code decides between update and insert, so the same file can be
			   // imported twice without duplicating items.
			   lc1=context1.db.getItemmnluscod1(""+vcod);
			   if(lc1.moveToFirst()){
				 // Fields 0 to 28 map in order. Numeric fields that cannot be parsed become 0.0 or
				 // 0, and text fields are passed as read.
				 context1.db.updateItemmnlus1(nextLine[0] , nextLine[1] ,getdvalue(nextLine[2],0.0),getdvalue(nextLine[3],0.0),
				            getdvalue(nextLine[4],0.0),getdvalue(nextLine[5],0.0),getdvalue(nextLine[6],0.0),getdvalue(nextLine[7],0.0),
				            getdvalue(nextLine[8],0.0),getdvalue(nextLine[9],0.0),getdvalue(nextLine[10],0.0),getdvalue(nextLine[11],0.0),
				            getdvalue(nextLine[12],0.0),getdvalue(nextLine[13],0.0),getdvalue(nextLine[14],0.0),getdvalue(nextLine[15],0.0),
				            nextLine[16] , nextLine[17] , nextLine[18] ,getdvalue(nextLine[19],0.0),nextLine[20] ,
				            getdvalue(nextLine[21],0.0),checkint(nextLine[22]),getdvalue(nextLine[23],0.0),getdvalue(nextLine[24],0.0),
				            checkint(nextLine[25]),checkint(nextLine[26]),nextLine[27] ,checkint(nextLine[28]));	     
			     }else{
				context1.db.insertItemmnlus(nextLine[0] , nextLine[1] ,getdvalue(nextLine[2],0.0),getdvalue(nextLine[3],0.0),
						    getdvalue(nextLine[4],0.0),getdvalue(nextLine[5],0.0),getdvalue(nextLine[6],0.0),getdvalue(nextLine[7],0.0),
							getdvalue(nextLine[8],0.0),getdvalue(nextLine[9],0.0),getdvalue(nextLine[10],0.0),getdvalue(nextLine[11],0.0),
							getdvalue(nextLine[12],0.0),getdvalue(nextLine[13],0.0),getdvalue(nextLine[14],0.0),getdvalue(nextLine[15],0.0),
							nextLine[16] , nextLine[17] , nextLine[18] ,getdvalue(nextLine[19],0.0),nextLine[20] ,
							getdvalue(nextLine[21],0.0),checkint(nextLine[22]),getdvalue(nextLine[23],0.0),getdvalue(nextLine[24],0.0),
							checkint(nextLine[25]),checkint(nextLine[26]),nextLine[27] ,checkint(nextLine[28]));
			     }
			   lc1.close();
			   break;
   		 	}
	    context1.db.close();
	   }
		reader.close();
		// Only the import branch sets gresult to true on success.
		context1.gresult=true;	
	    return true;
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
	} finally {
		// The reader is closed again here on every path, and any error from that close is ignored.
		try{ if(reader!=null) reader.close(); }catch(IOException e){}
	}


     }
  }
  
  @Override
  protected void onPostExecute(Boolean success) {  
   if (dialog.isShowing()) {
     dialog.dismiss();
   }
  }
  /**
   * Commas become dots first, so "1,5" fails parseInt and gives 0; any non-integer text gives 0.
   */
  public int checkint(final String myns){
	String temp1=myns.replace(',', '.');
	int i=0; try{i = Integer.parseInt(temp1);}catch(NumberFormatException nfe) {i = 0; }
	return i;
   }
  /**
   * "0012" gives 12, while "12.0" or "" gives 0, which makes import skip the line.
   */
  public Long checklint(final String myns){
		String temp1=myns.replace(',', '.');
		Long i=0L; try{i = Long.parseLong(temp1);}catch(NumberFormatException nfe) {i =0L; }
		return i;
   }
  /**
   * Unparsable text, including "", gives def; a comma decimal such as "2,5" also gives def because
   * no comma conversion is done here.
   */
  public Double getdvalue(final String val,Double def){
		Double resp;
		try{resp=Double.parseDouble(val);}catch(NumberFormatException nfe) {resp=def;}
		return resp;
	}
  

}
