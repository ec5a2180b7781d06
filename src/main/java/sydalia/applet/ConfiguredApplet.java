/*
 * Abstract applet base that loads a MessageBundle configuration chosen by the page, sets global
 * number formatting from it, and turns paths into URLs using the page host, the DataPath parameter
 * or the code or document base. The image, audio and document helpers all go through buildUrl.
 * Subclasses supply renderPage, which showPage calls without colors. loadConfig replaces the
 * shared config field, so it must run before anything reads config.
 */
package sydalia.applet;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Image;
import java.net.InetAddress;
import java.net.URL;

import sydalia.io.MessageBundle;
import sydalia.util.FormatUtils;

public abstract class ConfiguredApplet extends Applet 
{
	/**
	 * Empty bundle until loadConfig swaps in one built with the requested mode and debug settings.
	 */
	public MessageBundle config = new MessageBundle ();

	public void init ()
	{
	}

	/**
	 * Returns the main file's status if that load fails, otherwise the java-specific file's
	 * status; the extension file's result is ignored. Formatting is applied whenever the main file
	 * loads, even if the second load fails.
	 */
	public int loadConfig (int mode, int debug, String default_config_file, boolean use_config_extension)
	{
		config = new MessageBundle (mode, debug);

		// The page may name another config file
		String url_str = getParameter ("ConfigFile");
		if (url_str == null || url_str.length () == 0)
		{
			url_str = default_config_file;
		}
		URL url;
		int status;

		// First we read the config file
		if ((status = config.load (url = resolveUrl (url_str))) == StatusCodes.OK)
		{
			// load java specific config in context of 'config'
			if ((status = config.loadInContext (url = resolveUrl ("folder9/config_java.db"), true)) == StatusCodes.OK)
			{
				// we can load config ext
				if (use_config_extension)
				{
					// The extension path is the GENERAL entry "2"; an empty value skips the extra
					// load, and so does a path that cannot be built into a URL.
					if ((url_str = config.getString ("GENERAL", "2", "")) != null && url_str.length () > 0)
					{
						if ((url = resolveUrl (url_str)) != null)
						{
							config.load (url);
						}
					}
				}
			}

			// Init custom formatting
			String decimal_separator = config.getString ("GENERAL", "28", "");
			String thousands_separator = config.getString ("GENERAL", "29", "");
			// Only the exact string "1" hides decimals; a missing entry defaults to "0".
			boolean hide_decimals = config.getString ("GENERAL", "30", "0").equals ("1");

			FormatUtils.setFormatting (decimal_separator, thousands_separator, hide_decimals);
		}

		// On failure url_str still holds the main config path, because the extension branch only
		// runs after both loads succeed.
		if (status != StatusCodes.OK)
		{
			System.out.println ("  url = '" + url_str + "'");
			System.out.flush ();
		}

		return status;
	}

	//
	// Document view
	//

	public void showDocument (URL url)
	{
		showDocumentInTarget (url, null);
	}

	public void showDocumentByPath (String document_path)
	{
		showDocumentByPathInTarget (document_path, null);
	}

	public void showDocumentByPathInTarget (String document_path, String target)
	{
		showDocumentInTarget (buildUrl (true, true, document_path), target);
	}

	/**
	 * synchronized serialises navigation requests; a null URL, as buildUrl returns for an
	 * unparsable path, is silently ignored.
	 */
	public synchronized void showDocumentInTarget (URL url, String target)
	{
		System.out.println ("showDocument(" + url + "," + target + ")"); System.out.flush ();
		if (url != null)
		{
			// A missing target opens the document in the same frame
			if (target == null || target.equals ("_self"))
			{
				getAppletContext ().showDocument (url, "_self");
			}
			else
			{
				getAppletContext ().showDocument (url, target);
			}
		}
	}

	//
	// Utils
	//

	public String getHost ()
	{
		// We expect host to be present in page context
		URL doc_base  = getDocumentBase ();
		String doc_base_str = doc_base != null ? doc_base.toString () : "";

		// Only document bases beginning with "http:" supply their own host; any other scheme,
		// including https, or a missing base falls back to the fixed development host.
		return doc_base_str != null && doc_base_str.startsWith ("http:") ? doc_base.getHost () : "dev2.server.example";
	}

	public String getLocalHostName (boolean safe)
	{
		String host_name = null;
		try
		{
			host_name = InetAddress.getLocalHost ().toString ();
			if (safe)
			{
				host_name = host_name.replace ('/', '_').replace ('.', '_');
			}
		}
		catch (Exception ex)
		{
			host_name = "unknown";
		}
		return host_name;
	}

	//
	// Resource handling
	//

	public Image[] loadImages (String[] paths)
	{
		// The result matches paths one to one; entries whose load failed are null.
		Image[] images = new Image[paths.length];

		for (int i = 0; i < paths.length; i++)
		{
			images[i] = loadImage (paths[i]);
		}

		return  images;
	}

	public Image loadImage (String path)
	{
		Image image = null;
		try
		{
			image = getImage (resolveUrl (path));
			// Starts loading in the background with the applet as observer; an exception leaves
			// the result null.
			prepareImage (image, this);
		}
		catch (Exception ex)
		{
			image = null;
		}

		return  image;
	}

	public AudioClip loadAudio (String path)
	{
		AudioClip audio_clip = null;
		try
		{
			audio_clip = getAudioClip (resolveUrl (path));
		}
		catch (Exception ex)
		{
			audio_clip = null;
		}

		return  audio_clip;
	}

	public URL resolveUrl (String path)
	{
		// With resolve_path true, paths other than "http" and "/sydalia" ones are placed under
		// DataPath or the page host.
		return buildUrl (true, false, path);
	}

	/**
	 * Builds an absolute URL string and returns null if URL parsing fails. The checks run in
	 * order: "http" prefixes are kept, "/sydalia" paths get the page host, relative paths with
	 * resolve_path false join the document folder or code base, and everything else goes under
	 * DataPath. given_path must be non-empty because charAt(0) is read.
	 */
	public URL buildUrl (boolean resolve_path, boolean current_path_is_for_doc, String given_path)
	{
		String code_base_str;
		String path_str;
		URL path_url = null;

		// set defaults
		path_str = given_path;

		if (given_path.startsWith ("http"))
		{
			path_str = given_path;
		}
		else
		if (given_path.startsWith ("/sydalia"))
		{
			path_str = "http://" + getHost () + given_path;
		}
		else
		if (given_path.charAt (0) != '/' && given_path.charAt (0) != '\\' && !resolve_path)
		{
			if (current_path_is_for_doc)
			{
				code_base_str = getDocumentBase ().toString ();
				if ((code_base_str != null) && (code_base_str.lastIndexOf ('/') > 0))
				{
					// Remove filename from doc
					code_base_str = code_base_str.substring (0, code_base_str.lastIndexOf ('/'));
				}
			}
			else
			{
				code_base_str = getCodeBase ().toString ();
				if ((code_base_str != null) && (code_base_str.charAt (code_base_str.length () - 1) == '/' || code_base_str.charAt (code_base_str.length () - 1) == '\\'))
				{
					code_base_str = code_base_str.substring (0, code_base_str.length () - 1);
				}
			}

			// concatenate code base & path
			path_str = code_base_str + "/" + given_path;
		}
		else
		{
			// setup data path
			String data_path = getParameter ("DataPath");

			// if path is absolute, then remove slash
			if (given_path.charAt (0) == '/' || given_path.charAt (0) == '\\')
			{
				given_path = given_path.substring (1);
			}

			if (data_path == null)
			{
				// default path
				path_str = "http://" + getHost () + "/" + given_path;
			}
			else
			{
				// Make path
				if (data_path.charAt (data_path.length () - 1) != '/' && data_path.charAt (data_path.length () - 1) != '\\')
				{
					data_path = data_path + "/";
				}

				// Honor qualified paths
				if (data_path.charAt (0) == '/' || data_path.charAt (0) == '\\')
				{
					path_str = "http://" + getHost () + data_path + given_path;
				}
				else
				{
					path_str = data_path + given_path;
				}
			}
		}

		try
		{
			path_url = new URL (path_str);
		}
		catch (Exception ex)
		{
			path_url = null;
		}

		return path_url;
	}

	//
	// Parent page API
	//

	public void showPage (String code, boolean remember)
	{
		renderPage (code, remember, null, null);
	}

	/**
	 * Subclasses draw the page identified by code; null colors mean the caller asked for none.
	 */
	public abstract void renderPage (String code, boolean remember, Color bg, Color fg);
}
