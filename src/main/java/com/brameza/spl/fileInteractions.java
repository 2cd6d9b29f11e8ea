package com.brameza.spl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Site Interactions Post information to a URL.
 * 
 * Returns false when the site reports an error or can not be reached.
 */

public class fileInteractions {
	
	public static boolean sendInfo(String dataToSend, boolean refresh) {
		String pluginName = spl.pluginName;
		// Once failCount passes 3, no request is made and true is returned. Nothing here resets
		// the count.
		if (spl.failCount <= 3) {
			try {
				// Construct data
				String data = "";
				// Both branches build the same body, so refresh does not change what is sent.
				if (refresh == true) {
					// data = .. URL Send
					data = URLEncoder.encode("data", "UTF-8") + "=" + URLEncoder.encode(dataToSend, "UTF-8");
			    } else {
			    	// data = .. URL Send
					data = URLEncoder.encode("data", "UTF-8") + "=" + URLEncoder.encode(dataToSend, "UTF-8");
			    }
	
			    // Send data
			    URL url = new URL(spl.url);
			    URLConnection conn = url.openConnection();
			    conn.setDoOutput(true);
			    // Sends run on the server thread, so a slow or silent host may hold it for 5 s at most.
			    conn.setConnectTimeout(5000);
			    conn.setReadTimeout(5000);
			    try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream())) {
			    	wr.write(data);
			    	wr.flush();
			    }
	
			    // Get the response
			    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			    String line;
			    while ((line = rd.readLine()) != null) {
			      // Any response line containing "Error:" counts as a failure, but only exceptions
			      // raise failCount.
			      if (line.contains("Error:")) {
			    	  spl.log.info(pluginName + " " +  line);
			    	  rd.close();
			    	  return false;
			      }
			    }
			    rd.close();
			    return true;
			} catch (Exception e) {
				spl.failCount++;
				// Can not connect to host.
				spl.log.info(pluginName + " Can not connect to: " + spl.url);
				return false;
			}
		} else {
			return true;
		}
	}
}
