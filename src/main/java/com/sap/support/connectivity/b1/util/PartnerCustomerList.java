package com.sap.support.connectivity.b1.util;

import java.util.ArrayList;
import java.util.Iterator;

public class PartnerCustomerList {
  
    private static ArrayList<String[]> routerList = new ArrayList<String[]>();	
    private static ArrayList<String[]> systemList = new ArrayList<String[]>();
    
    
 public static final void init() {

	 // Remove all systems that are already in the router list
	 Iterator<String[]> iterator = systemList.iterator();
     while (iterator.hasNext()) {
     	String[] system = iterator.next();
     	
     	for (String[] router: routerList) {        			
     	    if (system[0].equals(router[0])) {
     	    	iterator.remove();
     	    	break;
     	    }
     	}
     }
	
  }
    
 public static void removeFromRouter(String s) {


	// Move the system from the router list to the system list
	String[] newSystem = s.split(" - "); 
	
	
	Iterator<String[]> iterator = routerList.iterator();
     while (iterator.hasNext()) {
         String[] system = iterator.next();        			
        
         if (system[0].equals(newSystem[0])) {
      	    	iterator.remove();
      	    }
    }
	
     systemList.add(newSystem);
}
    
  public static void addToRouter(String s) {
    		
    		 // Move the system from the system list to the router list
    		 String[] newSystem = s.split(" - "); 
    		 
    		 Iterator<String[]> iterator = systemList.iterator();
         while (iterator.hasNext()) {
         	String[] system = iterator.next();        			
         	     if (system[0].equals(newSystem[0])) {
          	    	iterator.remove();
          	    }
         }
		
         routerList.add(newSystem);            	
    }	
    
  }
