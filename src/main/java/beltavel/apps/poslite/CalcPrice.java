/*
 * Looks up an item by scanned or typed code and returns its price, quantity or cost as strings.
 * Both public methods build a lookup query, send it through rutinas_comunicacion.postConsultaCats
 * and read the first "Registro" element of the XML reply. The query uses the mnlus/codalt tables
 * when the "online" preference is set and mnluspos/codaltpos otherwise. GetPriceQty checks the
 * quantity against the item's flags, may read a scale through Weight, and picks one of five price
 * tiers. GetPCost picks a cost column instead. The fields hold the last call's results, so calls
 * on one instance should not overlap.
 */
package beltavel.apps.poslite;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.Arrays;
import java.util.Comparator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tw.com.prolific.driver.pl2303.PL2303Driver;

public class CalcPrice {
	Double fprice=0.0;
	boolean fracf=false;
	String indexp,wread;
	int    indexpi;
	double frac;
	/**
	 * Each row is {quantity threshold, price tier 1-5}, refilled from r1..r5 on every priced
	 * lookup.
	 */
	Double [][] breaks=new Double[5][2];
	Cursor c;
	Weight  lwght;
	Double lp1=0.0,lp2=0.0,lp3=0.0,lp4=0.0,lp5=0.0,lqty=0.0,lqtyr=0.0;
	/**
	 * Multiplier of the matched alternate code; a direct main-code match yields 1.
	 */
	double camult=1.0;
	String luniv="",lunic="";
	/**
	 * Non-null only when the item text parses as a whole number, which adds a direct main-code
	 * match to the query.
	 */
	Long tempnc;
	
	public CalcPrice(){
		lwght=new Weight();
	}
	
	 /**
	  * Returns eight strings in the order of the return comment below; the price string is -1.0
	  * when the quantity was rejected.
	  */
	 public String[] GetPriceQty(Context ctx, SharedPreferences pref,String cust,
	     DBAdapter db,String item, Double qty,PL2303Driver lSer){
	 		 	//return {codigo,descripcion,precio strign,cantidad double string, camult string,tvs,tcs,univ}
	 	String consulta="";
	 	String lcode="";
	 	String ldesc="";
	 	String ltv="";
	 	String ltc="";
	 	fprice=0.0;
	 	indexp="0";
	 	indexpi=0;
	 	lqty=qty;

	 	String respuesta="";
	 	int mylflagd;
	 	boolean pricefound=false;
	 	
	 	// For example "1234" gives 1234, while "12,5" becomes "12.5", fails the parse and gives
	 	// null.
	 	tempnc=checklint(item);
	 	
	 	// The online literal is double-quoted and escaped by dqliteral, while the offline one goes
	 	// through sqlEscapeString, which single-quotes it.
	 	if (pref.getBoolean("online", false)){
	 		consulta="Select m.codigo as c,descripcion as d,precio as p1,precio2 as p2,precio3 as p3, precio4 as p4," +
 					" precio5 as p5, rup_p1 as r1, rup_p2 as r2, rup_p3 as r3, rup_p4 as r4, rup_p5 as r5, mult_art as multro," +
 					" ca.unidad as u,departamento as dpt, imps_actv as tv, imps_actc as tc, costodereposicion as cstrep," +
 					" flag_d as flagsd,ca.mult as ma from mnlus m,codalt ca where m.codigo=ca.codigo and ca.codalt=\"" +
 					dqliteral(item)+"\"";
	 		// The direct code row comes before the alternate-code rows, and only the first row of
	 		// the reply is read.
	 		if (tempnc != null){
	 			consulta="Select codigo as c,descripcion as d,precio as p1,precio2 as p2,precio3 as p3, precio4 as p4," +
	 					" precio5 as p5, rup_p1 as r1, rup_p2 as r2, rup_p3 as r3, rup_p4 as r4, rup_p5 as r5, mult_art as multro," +
	 					" unidad as u,departamento as dpt, imps_actv as tv, imps_actc as tc, costodereposicion as cstrep, flag_d as flagsd," +
	 					"1 as ma from mnlus where codigo=" + tempnc + " union "+consulta;
	 		}
	 	}
	 	else
	 	{
	 		consulta="Select m.codigo as c,descripcion as d, p1, p2, p3, p4, p5," +
 					"r1,r2,r3,r4,r5, mr as multro, ca.unidad as u,depto as dpt, tv, tc, cstrep, flagsd, mult as ma from " +
 					"mnluspos m,codaltpos ca where m.codigo=ca.codigo and ca.codalt="+
 					DatabaseUtils.sqlEscapeString(item);
	 		if (tempnc != null){
	 			consulta="Select codigo as c,descripcion as d, p1, p2, p3, p4, p5," +
	 					"r1,r2,r3,r4,r5, mr as multro, unidad as u,depto as dpt, tv, tc, cstrep, flagsd , 1 as ma " +
	 					"from mnluspos where codigo=" + tempnc + " union "+consulta;
	 		}
	 	}
	 	String phoneid=pref.getString("phoneid", "1234567890");
	 	if (!consulta.equals(""))
	 		respuesta=rutinas_comunicacion.postConsultaCats("http://"+ pref.getString("server","192.168.1.15:6002"),consulta,false,pref.getBoolean("online",false),
	 				db,"0","",phoneid, true);
	 	// On an empty reply, code, description and taxes stay empty and the loop below is skipped.
	 	if (respuesta.equals(""))
	 	{
	 		fprice=0.0;
	 		lqty=0.0;
	 		camult=1.0;
	 		luniv="";
	 	}
	 	// Runs at most once, because every path ends in break; it is used as a block that can be
	 	// left early.
	 	while (!respuesta.equals(""))
	 	{
	 		Document doc= rutinas_comunicacion.XMLfromString(respuesta);
	 		// On an unparseable reply, the raw reply text is returned as the description.
	 		if (doc==null) {
	 			fprice=0.0;
	 			lqty=0.0;
	 			camult=1.0;
	 			lcode="";
	 			ldesc=respuesta;
	 			ltv="";
	 			ltc="";
	 			luniv="";
	 			break;
	 		}

	 		NodeList nodes=doc.getElementsByTagName("Registro");
			Element        e = (Element) nodes.item(0);
	 		
	 		lcode=rutinas_comunicacion.getValue(e, "c");
	 		ldesc=rutinas_comunicacion.getValue(e, "d");
	 		luniv=rutinas_comunicacion.getValue(e, "u");
	 		camult=getdvalue(rutinas_comunicacion.getValue(e, "ma"),1.0);
	 		
	 		lp1=getdvalue(rutinas_comunicacion.getValue(e, "p1"),0.0);
	 		lp2=getdvalue(rutinas_comunicacion.getValue(e, "p2"),0.0);
	 		lp3=getdvalue(rutinas_comunicacion.getValue(e, "p3"),0.0);
	 		lp4=getdvalue(rutinas_comunicacion.getValue(e, "p4"),0.0);
	 		lp5=getdvalue(rutinas_comunicacion.getValue(e, "p5"),0.0);
	 		// Missing or unparseable thresholds become 0 and sort first. Sorting ascending makes
	 		// the loop below take the smallest threshold that covers the quantity.
	 		breaks=new Double[][] { 
	 				{getdvalue(rutinas_comunicacion.getValue(e, "r1"),0.0),1.0},
	 				{getdvalue(rutinas_comunicacion.getValue(e, "r2"),0.0),2.0},
	 				{getdvalue(rutinas_comunicacion.getValue(e, "r3"),0.0),3.0},
	 				{getdvalue(rutinas_comunicacion.getValue(e, "r4"),0.0),4.0},
	 				{getdvalue(rutinas_comunicacion.getValue(e, "r5"),0.0),5.0}};
	 		Arrays.sort(breaks, new Comparator<Double[]>() {
				@Override
				public int compare(Double[] entry1, Double[] entry2) {
					return entry1[0].compareTo(entry2[0]);
				}
	 		});
	 		
	 		ltv=rutinas_comunicacion.getValue(e, "tv");
	 		ltc=rutinas_comunicacion.getValue(e, "tc");
	 		
	 		// The break quantity is set here, before any scale read, so a weight read below does
	 		// not change which break applies.
	 		lqtyr=lqty*camult;

	 		// For example, 2.5 % 1 gives 0.5, while a whole quantity gives 0.
	 		frac=lqty % 1;
	 		// flagsd bits: 4 rejects fractional quantities, 1 rejects a zero quantity
	 		// instead of reading the scale, 2 always reads the quantity from the scale
	 		mylflagd=checkint(rutinas_comunicacion.getValue(e, "flagsd"));
	 		// Offline the bit 2 sense is inverted: flagsd 0 becomes 2 (always read the scale), and
	 		// any other value has bit 2 toggled, e.g. 6 becomes 4 and 4 becomes 6.
	 		if (!pref.getBoolean("online",false))
	 		{
	 			if (mylflagd==0) mylflagd=mylflagd+2;
	 			else
	 				mylflagd=mylflagd^2;
	 			
	 		}
	 		// fracf allows a tier price to be assigned. Every path that rejects the quantity sets
	 		// fprice to -1 and pricefound, which also skips the customer, break and default tier
	 		// choices.
	 		if (frac==0 && lqty!=0) fracf=true;
	 		else
	 			if (lqty!=0)
	 			{
	 				if ((mylflagd & 4)==0) fracf=true;
	 				else
	 				{
	 					fracf=false;
	 					fprice=-1.0;
	 					pricefound=true;
	 				}
	 			}
	 			else
	 			{
	 				// A zero quantity is read from the scale unless bit 1 is set. An empty or zero
	 				// reading rejects the line.
	 				if ((mylflagd & 1)==0)
	 				{
	 					wread	= lwght.Readw(pref, lSer);
	 					if (wread.length()!=0)	 					
	 						lqty=getdvalue(wread, 0.0);
	 					else
	 						lqty=0.0;
	 					if (lqty==0)
	 					{
	 						fprice=-1.0;
	 						pricefound=true;
	 					}
	 					else fracf=true;
	 				}
	 				else
	 			    {
	 					fracf=false;
	 					fprice=-1.0;
	 					pricefound=true;	 					
	 			    }
	 				
	 			}
	 		// With bit 2 set, the scale reading replaces any quantity given, and a zero reading
	 		// rejects the line even after it was accepted above.
	 		if ((mylflagd & 2)!=0)
	 		{
	 			wread	= lwght.Readw(pref, lSer);
				if (wread.length()!=0)	 					
					lqty=getdvalue(wread, 0.0);
				else
					lqty=0.0;
				if (lqty==0)
				{
					fprice=-1.0;
 					pricefound=true;
				}
	 			
	 		}
	 		// A customer of "-1" skips the customer lookup.
	 		if (!cust.equals("-1") && !pricefound) 
		 		if (rutinas_comunicacion.postgetInfoCte("http://"+ 
	 				pref.getString("server","192.168.1.15:6002"),
	 				cust,pref.getBoolean("online",false),db,pref.getString("phoneid",""), true))
		 		{
		 			indexp=rutinas_comunicacion.regresa_valor("params");
		 			if (!indexp.equals("") && !indexp.equals("0"))
		 			{
		 				// Only the low three bits are used; for example, params 13 gives 13&7=5,
		 				// so price 5. Results of 6 or 7 fall through to the breaks and the
		 				// default.
		 				indexpi=Integer.parseInt(indexp);
		 				indexpi=indexpi&7;
		 			}
			 			if (indexpi!=0 && indexpi<6)
			 			{
			 				// The switch uses indexpi, not this string, which is one less than the
			 				// tier.
			 				indexp=""+(indexpi-1);
			 				pricefound=true;
			 			}
			 		
			 		
		 		}
	 		if (pref.getBoolean("breaksallowed",false) && !pricefound)
			{
				for (int i=0;i<5;i++)
				{
					// For example, r1=10 and r2=5 with the others 0 sort to thresholds 0,0,0,5,10.
					// A quantity of 7 skips the zeros, fails 7<5.0001 and matches 10, which gives
					// tier 1.
					if (breaks[i][0]!=0 && lqtyr < breaks[i][0]+0.0001)	
					{
						indexpi=breaks[i][1].intValue();
						indexp=""+indexpi;
						
						pricefound=true;
						break;
					}
				
				}
			}
	 		// An unparseable "precioxd" gives 0, which matches no case and leaves the price at
	 		// 0.0.
	 		if (!pricefound) indexpi=checkint(pref.getString("precioxd","1"));
 			// When a rejection left indexpi at its reset value 0, no case matches and fprice keeps
 			// -1.
 			if (fracf)
	 		switch (indexpi)
	 		{
	 		case 1:
	 			fprice=lp1;
	 			break;
	 		case 2:
	 			fprice=lp2;
	 			break;
	 		case 3:
	 			fprice=lp3;
	 			break;
	 		case 4:
	 			fprice=lp4;
	 			break;
	 		case 5:
	 			fprice=lp5;
	 			break;
	 			
	 		}
	 		break;
	 	}
		// The numbers are formatted with Double's string form, for example "2.0".
		String[] response=new String[8];
		
		response[0]=lcode;
		response[1]=ldesc;
		response[2]=""+fprice;
		response[3]=""+lqty;
		response[4]=""+camult;
		response[5]=ltv;
		response[6]=ltc;
		response[7]=luniv;
		return response;

	 }
	 
	 public String[] GetPCost(SharedPreferences pref,
		     DBAdapter db,String item, int funreq){
	 		 	//return {codigo,descripcion,costo string, camult string,tvs,tcs,unic}
	 	String consulta="";
	 	String lcode="";
	 	String ldesc="";
	 	String ltv="";
	 	String ltc="";
	 	int costi=0;
	 	
	 	// costi 1 returns 0, 2 returns the replacement cost cstrep, and 3 returns the last cost
	 	// uc1. funreq 1 takes the choice from the "purchcost" preference, and funreq 2 always uses
	 	// uc1.
	 	switch (funreq)
	 	{
	 	case 1:	//	funreq=1 costo compras
	 		costi=checkint(pref.getString("purchcost", "1"));
	 		break;
	 	case 2://	funreq=2 desactualiza costo
	 		costi=3;
	 		break;
	 	}
	 	
	 	String respuesta="";
	 	tempnc=checklint(item);
	 	
	 	// Same query shape as in GetPriceQty, but it selects cost columns in place of prices and
	 	// flags.
	 	if (pref.getBoolean("online", false)){
	 		consulta="Select m.codigo as c, descripcion as d, ca.unidad as u, " +
	 				"imps_actv as tv, imps_actc as tc, costodereposicion as cstrep, ca.mult as ma," +
	 				" ultimocosto1 as uc1 from mnlus m,codalt ca where " +
	 				"m.codigo=ca.codigo and ca.codalt=\"" +
	 				dqliteral(item)+"\"";
	 		if (tempnc != null){
	 			consulta="Select codigo as c, descripcion as d, unidad as u, " +
	 					"imps_actv as tv, imps_actc as tc, costodereposicion as cstrep,1 as ma," +
	 					" ultimocosto1 as uc1 from mnlus where codigo=" + tempnc + " union "+consulta;
	 		}
	 	}
	 	else
	 	{
	 		consulta="Select m.codigo as c, descripcion as d, ca.unidad as u," +
	 				" tv, tc, cstrep, mult as ma, uc1 from " +
	 				"mnluspos m,codaltpos ca where m.codigo=ca.codigo and ca.codalt="+
	 				DatabaseUtils.sqlEscapeString(item);
	 		if (tempnc != null){
	 			consulta="Select codigo as c, descripcion as d, unidad as u, " +
	 					"tv, tc, cstrep, 1 as ma, uc1 from mnluspos where codigo=" +
	 					 tempnc + " union "+consulta;
	 		}
	 	}
	 	String phoneid=pref.getString("phoneid", "1234567890");
	 	if (!consulta.equals(""))
	 		respuesta=rutinas_comunicacion.postConsultaCats("http://"+ 
	 				pref.getString("server","192.168.1.15:6002"),consulta,false,pref.getBoolean("online",false),
	 				db,"0","",phoneid, true);
	 	if (respuesta.equals(""))
	 	{
	 		fprice=0.0;
	 		camult=1.0;
	 		lunic="";
	 	}
	 	// Runs at most once, like the loop in GetPriceQty.
	 	while (!respuesta.equals(""))
	 	{
	 		Document doc= rutinas_comunicacion.XMLfromString(respuesta);
	 		if (doc==null) {
	 			lcode="";
	 			ldesc="";
	 			fprice=0.0;
	 			camult=1.0;
	 			lunic="";
	 			break;
	 		}
	 		
	 		
	 		NodeList nodes=doc.getElementsByTagName("Registro");
			Element        e = (Element) nodes.item(0);
	 		
	 		lcode=rutinas_comunicacion.getValue(e, "c");
	 		ldesc=rutinas_comunicacion.getValue(e, "d");
	 		lunic=rutinas_comunicacion.getValue(e, "u");
	 		ltv=rutinas_comunicacion.getValue(e, "tv");
	 		ltc=rutinas_comunicacion.getValue(e, "tc");
	 		switch (costi)
			 		{
			 		case 1:
			 			fprice=0.0;
			 			break;
			 		case 2:
			 			fprice=getdvalue(rutinas_comunicacion.getValue(e, "cstrep"),0.0);
			 			break;
			 		case 3:
			 			fprice=getdvalue(rutinas_comunicacion.getValue(e, "uc1"),0.0);
			 			break;
			 		}
			 		// camult falls back to 1.0 when "ma" is missing or not numeric.
			 		camult=getdvalue(rutinas_comunicacion.getValue(e, "ma"),1.0);
			 			
	 	  		break;	 		
	 	}
		String[] response=new String[7];
		
		response[0]=lcode;
		response[1]=ldesc;
		response[2]=""+fprice;
		response[3]=""+camult;
		response[4]=ltv;
		response[5]=ltc;
		response[6]=lunic;
		return response;

	 }
	 
	 /**
	  * Escapes a value for a double-quoted SQL literal by doubling backslashes and quotes; for
	  * example, a"b becomes a""b.
	  */
	 private String dqliteral(String val){
	 	return val.replace("\\", "\\\\").replace("\"", "\"\"");
	 }
	 
	 /**
	  * Returns def when val is not a valid number, so callers get 0.0 for a missing price or 1.0
	  * for a missing multiplier.
	  */
	 private Double getdvalue(String val,Double def){
	 	Double resp=0.0;
	 	try {
	 	 		resp=Double.parseDouble(val);
	 	} catch (NumberFormatException e) {
	 		resp=def;
	 	}
	 	return resp;
	 	
	 }
	 /**
	  * The comma is turned into a dot, so any decimal such as "2,5" fails the integer parse and
	  * yields 0. Flags and tiers therefore read 0 when absent or malformed.
	  */
	 public int checkint(String myns){
			String s=myns.replace(',', '.');
			int myNum = 0;
			try {
			    myNum = Integer.parseInt(s);
			} catch(NumberFormatException nfe) {
			}
			return myNum;
		}
	 
	 /**
	  * Unlike checkint, a failed parse yields null, which callers use to tell a plain numeric code
	  * from any other code.
	  */
	 public Long checklint(String myns){
			String s=myns.replace(',', '.');
			Long myNum = null;
			try {
			    myNum = Long.parseLong(s);
			} catch(NumberFormatException nfe) {
			}
			return myNum;
		}
	}
