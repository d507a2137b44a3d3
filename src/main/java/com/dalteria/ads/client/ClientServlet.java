/*
 * Handles HTTP requests in two ways: GET treats one numeric parameter as an advertisement uid,
 * asks the ClientManager singleton for its click-through link and redirects there, while POST
 * collects a query, referrer and list of uids, asks ClientManager for advertisements paired with
 * impression ids, and writes them as one JSON object keyed by advertisement uid. Both handlers
 * first record the local port in the shared static SERVERPORT_STRING and set request and response
 * encodings from STRINGS. STRINGS is filled during class initialisation, so both handlers can
 * index it directly.
 */
package com.dalteria.ads.client;

import com.dalteria.ApplicationException;
import com.dalteria.ads.adverts.Advertisement;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

/**
 * Serves advertisement requests: GET handles click-throughs by redirecting to the advertiser,
 * POST returns the advertisements prepared for a query as JSON.
 */
public class ClientServlet extends HttpServlet {
    public static final String QUERY_PARAMETER_NAME = "";
    public static final String REFERRER_PARAMETER_NAME = "";
    public static final String UID_PARAMETER_NAME = "uid";

    /**
     * Written by every GET and POST with the port the request arrived on; being static, it holds
     * the port of whichever request set it most recently, across all threads.
     */
    public static String SERVERPORT_STRING;

    private static final Logger logger = Logger.getLogger(ClientServlet.class);

    // Masked string table, decoded once on class load.
    private static final String[] STRINGS = decode(new String[] {
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""});

    // Reverses the XOR masking applied to the string table.
    private static String[] decode(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            // Each character is XORed with one of five keys chosen by j % 5, so the key sequence
            // repeats every five characters; applying the same XOR again restores the input, and
            // intern() lets equal decoded entries share one String instance.
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 5) {
                    case 0:
                        mask = 72;
                        break;
                    case 1:
                        mask = 44;
                        break;
                    case 2:
                        mask = 89;
                        break;
                    case 3:
                        mask = 114;
                        break;
                    default:
                        mask = 20;
                        break;
                }
                chars[j] = (char) (chars[j] ^ mask);
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Handles a click-through and redirects to the advertisement's link.
     */
    protected void doGet(HttpServletRequest request,
						 HttpServletResponse response)
			throws ServletException, IOException {
		try {
			SERVERPORT_STRING = String.valueOf(request.getLocalPort());
			request.setCharacterEncoding(STRINGS[0]);
			response.setCharacterEncoding(STRINGS[0]);
		} catch (UnsupportedEncodingException uee) {
			// A rejected encoding is only printed, and the request carries on without that
			// encoding set.
			uee.printStackTrace();
		}
		String parameter = request.getParameter(STRINGS[3]);
		// Without this parameter the method returns having written nothing and sent no redirect.
		if (parameter != null) {
			try {
				// parseLong rejects text such as "12a" or a value beyond the long range with
				// NumberFormatException, which is only logged below with the client address, so no
				// redirect is sent.
				long uid = Long.parseLong(parameter);
				String link = ClientManager.getInstance().processClickThrough(uid);

				// lets redirect the request
				response.sendRedirect(link);
			} catch (NumberFormatException e) {
				String message = STRINGS[2] + parameter + STRINGS[1] + request.getRemoteAddr();
				logger.info(message);
			} catch(ApplicationException ae) {
				// A failure inside ClientManager is logged with its explanation and stack trace;
				// the client gets no redirect.
				logger.error(STRINGS[4] + ae.getExplanation(), ae);
			}
		}
	}

    /**
     * Prepares advertisements for the submitted query and uids and responds with them as JSON.
     */
   protected void doPost(HttpServletRequest request,
						 HttpServletResponse response)
			throws ServletException, IOException {
		try {
			SERVERPORT_STRING = String.valueOf(request.getLocalPort());
			request.setCharacterEncoding(STRINGS[0]);
			response.setCharacterEncoding(STRINGS[0]);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String query = request.getParameter(QUERY_PARAMETER_NAME);
		String referrer = request.getParameter(REFERRER_PARAMETER_NAME);
		String[] uidValues = request.getParameterValues(UID_PARAMETER_NAME);
		// A request with no uid values is handled as an empty list instead of failing on a null
		// array.
		if (uidValues == null) uidValues = new String[0];
		List<Long> listUid = new ArrayList<Long>(uidValues.length);
		for (int i = 0; i < uidValues.length; i++) {
			try {
				// Unparseable values are skipped with a warning, so for uid=5, uid=abc, uid=7 the
				// list becomes [5, 7], keeping the order of the valid ones.
				listUid.add(Long.valueOf(uidValues[i]));
			} catch (NumberFormatException e) {
				logger.warn(STRINGS[15] + uidValues[i]);
			}
		}
		// a container for attaching advertisements
		JSONObject payload = new JSONObject();
       
        try {
			// The raw Map must hold Advertisement keys and Long values, since the casts below
			// throw ClassCastException otherwise.
			Map ads = ClientManager.getInstance().prepareAdvertisements(query, request.getRemoteAddr(), referrer, listUid);

			for (Iterator iterator = ads.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();

				Advertisement advertisement = (Advertisement) entry.getKey();
				Long impressionId = (Long) entry.getValue();

				// Entries are keyed by the uid boxed as Long, so two advertisements sharing a uid
				// leave only the later one in the payload.
				payload.put(new Long(advertisement.getUid()), buildJson(impressionId, advertisement));
			}
        } catch (ApplicationException ae) {
			// tag a error
			JSONObject error = new JSONObject();
			// attach error details to the tag
			error.put(STRINGS[12], ae.getMessage());
			error.put(STRINGS[13], ae.getExplanation());
			// The error object sits in the payload under its own key, and the response is still
			// written below with the normal status.
			payload.put(STRINGS[11], error);
		}

		// Set before getWriter is called so the content type applies to the output; the JSON text
		// is written whether or not an error was recorded.
		response.setContentType(STRINGS[14]);
		
		response.getWriter().write(payload.toString());
	}

	/**
	 * Builds one advertisement's JSON entry holding the impression id plus the advertisement's
	 * type, title, description, image URL and link, each under a key from STRINGS.
	 */
	private JSONObject buildJson(Long impressionId, Advertisement advertisement) {
		// build json object
		JSONObject advert = new JSONObject();
		advert.put(STRINGS[6], impressionId);
		advert.put(STRINGS[8], advertisement.getType());
		advert.put(STRINGS[10], advertisement.getTitle());
		advert.put(STRINGS[9], advertisement.getDescription());
		advert.put(STRINGS[7], advertisement.getImageUrl());
		advert.put(STRINGS[5], advertisement.getUrl());
		return advert;
	}
}
