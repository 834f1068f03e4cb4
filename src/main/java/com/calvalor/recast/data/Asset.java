/*
 * Holds the metadata of one downloadable asset, converts it to and from JSON, and fetches asset
 * data from the service's /svc/assetdl endpoint into the app's external files folder. Static
 * helpers download single files or zip archives and find or delete them under folder names built
 * from a target id and a widget id. Instance methods read the fields: loc decides whether
 * deleteFiles touches the disk, and preview names the image that loadPreview fetches. Every file
 * helper needs external storage to be mounted and gives up quietly when it is not.
 */
package com.calvalor.recast.data;

import org.json.JSONObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.b.network.ServiceUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Asset
{
   /**
    * Every string field starts as an empty string rather than null, so toJson can call
    * legacyId.length() on a fresh object without a null check.
    */
   protected String		id =			"";
   protected String		name =			"";
   protected String		loc =			"";
   protected String		desc =			"";
   protected String		preview =		"";
   protected String		dl =			"";
   protected String		owner = 		"";
   protected String		ref =			"";
   protected String		legacyId =		"";
   protected long			timestamp =		0;
   protected boolean		poFlag =		false;

   /**
    * Resolves externalFilesDir/(targetId+widgetId)/refId, joining the first two ids with no
    * separator, so targetId "t1" and widgetId "w2" with refId "r" give t1w2/r. Returns null when
    * storage is unmounted, the folder is unavailable or the file does not exist.
    */
   protected static File findAssetFile(Context context, String targetId, String widgetId, String refId)
   {
	   File curFile = null;
	   if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
	   {
		   File ddir = context.getExternalFilesDir(null);
		   if (ddir != null)
		   {
			   File f = new File(ddir, targetId + widgetId + "/" + refId);
			   if (f.exists())
			   {
				   curFile = f;
			   }
		   }
	   }
	   return curFile;
   }

   /**
    * Passes refId into findFile's widgetId slot, so the file removed is
    * externalFilesDir/(targetId+refId); a missing file is a no-op.
    */
   public static void deleteAsset(Context context, String targetId, String refId)
   {
	   File f = findFile(context, targetId, refId);
	   if (f != null)
	   {
		   f.delete();
	   }
   }

   // 0 on success, 1 on a failed download, 2 without mounted storage, 3 without asset or files folder
   public static int downloadAsset(Context context, String targetId, String widgetId, String refId)
   {
	   // The code starts at success and is overwritten by the first failure branch that is
	   // reached.
	   int			result =	0;
	   
	   if (refId != null && refId.length() > 0)
	   {
		   if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		   {
		     result = 2;
		   }
		   else
		   {
			   try
			   {
				   // The asset reference is appended to the query string as given, with no
				   // encoding.
				   String downloadUrl = ServiceUtil.getBaseUrl(context) + "/svc/assetdl?asset=" + refId;
				   URL url = new URL(downloadUrl);
                   URLConnection conexion = url.openConnection();
                   conexion.setConnectTimeout(5000);
                   conexion.setReadTimeout(5000);
                   conexion.connect();
                   File ddir = context.getExternalFilesDir(null);
                   if (ddir != null)
                   {
                	   // The file lands at externalFilesDir/targetId/widgetId, and mkdirs creates
                	   // any missing parents first.
                	   File targDir = new File(ddir, targetId);
                	   if (!targDir.exists())
                	   {
                		   targDir.mkdirs();
                	   }
        
                       // download the file
                       BufferedInputStream in = new BufferedInputStream(url.openStream());
                       File assetFile = new File(targDir, widgetId);
                       
                       // An existing file at this path is truncated and replaced.
                       OutputStream output = new FileOutputStream(assetFile);
        
                       byte data[] = new byte[1024];
                       int count;
                       // Copies the stream in 1 KB chunks until read returns -1 at end of stream.
                       while ((count = in.read(data)) != -1)
                       {
                           output.write(data, 0, count);
                       }
        
                       output.flush();
                       output.close();
                       in.close();
                   }
                   else
                   {
                	   // This branch is reached only after connect() has succeeded.
                	   result = 3;
                   }
		       }
		       catch (Exception e)
		       { 
		    	   Log.e("** download error ** ", String.valueOf(e.getMessage()));
		    	   // A bad URL, a timeout or a write error during the copy all produce code 1.
		    	   result = 1;
	       }			   
		   }
	   }
	   else
	   {
		   result = 3;
	   }	   
	   return result;
   }  

   protected static File findFile(Context context, String targetId, String widgetId)
   {
	   File curFile = null;
	   
	   if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
	   {
		   File ddir = context.getExternalFilesDir(null);
		   if (ddir != null)
		   {
			   File f = new File(ddir, targetId + widgetId);
			   if (f.exists())
			   {
				   curFile = f;
			   }
		   }
	   }
	   return curFile;
   }
   
   // same return codes as downloadAsset; extraction stops at the first folder entry
   public static int downloadZip(Context context, String targetId, String widgetId, String refId)
   {
	   int			result =	0;
	   
	   if (refId != null && refId.length() > 0)
	   {
		   if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		   {
		     result = 2;
		   }
		   else
		   {
			   try
			   {
				   String downloadUrl = ServiceUtil.getBaseUrl(context) + "/svc/assetdl?asset=" + refId;
				   URL url = new URL(downloadUrl);
                   URLConnection conexion = url.openConnection();
                   conexion.setConnectTimeout(5000);
                   conexion.setReadTimeout(5000);
                   conexion.connect();
                   File ddir = context.getExternalFilesDir(null);
                   if (ddir != null)
                   {
                	   File targDir = new File(ddir, targetId);
                	   if (!targDir.exists())
                	   {
                		   targDir.mkdirs();
                	   }
                	   
                	   // Each archive is unpacked into its own folder,
                	   // externalFilesDir/targetId/widgetId.
                	   File	widgetDir = new File(targDir, widgetId);
                	   if (!widgetDir.exists())
                	   {
                		   widgetDir.mkdirs();
                	   }
                	   
                       BufferedInputStream bin = new BufferedInputStream(url.openStream());
                       ZipInputStream zis = new ZipInputStream(bin);
                       try
                       {
                    	   // The trailing separator makes the prefix test exact, so a sibling
                    	   // folder such as "w10" does not match the widget folder "w1".
                    	   String widgetPath = widgetDir.getCanonicalPath() + File.separator;
                    	   ZipEntry ze;
                    	   while ((ze = zis.getNextEntry()) != null && !ze.isDirectory())
                    	   {
                    		   // Entry names may contain slashes, but no parent folders are
                    		   // created for them, so a nested name whose folder is missing fails
                    		   // with an exception.
                    		   File fname = new File(widgetDir + "/" + ze.getName());
                    		   // skip entries that would land outside the widget folder
                    		   if (!fname.getCanonicalPath().startsWith(widgetPath))
                    		   {
                    			   continue;
                    		   }
                    		   // Files that already exist are kept rather than overwritten, so a
                    		   // repeated download only fills in missing entries.
                    		   if (!fname.exists())
                    		   {
                    			   byte[] buffer = new byte[1024];
                    			   FileOutputStream fout = new FileOutputStream(fname);
                    			   BufferedOutputStream bout = new BufferedOutputStream(fout, buffer.length);
                    			   int		bytesRead = 0;
                    			   // After getNextEntry, zis.read returns -1 at the end of the
                    			   // current entry, so each output file gets exactly that entry's
                    			   // bytes.
                    			   while((bytesRead = zis.read(buffer, 0, buffer.length)) != -1)
                    			   {
                    				   bout.write(buffer, 0, bytesRead);
                    			   }
                    			   bout.flush();
                    			   bout.close();
                    		   }
                    	   }                    	   
                       }
                       catch(Exception e)
                       {
                    	   Log.e("Recast Download Handler", String.valueOf(e.getMessage()));
                    	   result = 1;
                    	   // leave no part behind, or the next download would keep it as a whole file
                    	   for (File part : widgetDir.listFiles()) part.delete();
                       } 
                       finally
                       {
                    	   // Closing the zip stream in finally runs on success and on failure
                    	   // alike.
                    	   zis.close();
                       }
                       bin.close();
                   }
                   else
                   {
                	   result = 3;
                   }
		       }
		       catch (Exception e)
		       { 
		    	   Log.e("** download error ** ", String.valueOf(e.getMessage()));
		    	   result = 1;
	       }			   
		   }
	   }
	   else
	   {
		   result = 3;
	   }	   
	   return result;
   }
   
   /**
    * Returns null when preview is empty, when the request fails with an IOException, when decoding
    * runs out of memory, or when BitmapFactory cannot decode the data.
    */
   public final Bitmap loadPreview(Context context)
   {
	   Bitmap	bm =		null;
	   String	download =	"";
	   
	   if (preview != null && preview.length() > 0)
	   	   download = "/svc/assetdl?asset=" + preview;
	   
       // The download string is never null at this point, so only the emptiness test decides
       // whether a request is made.
       if (download != null && download.length() > 0)
	   {
	   	   try
	   	   {
	   		   download = ServiceUtil.getBaseUrl(context) + download;
	   		   URL url = new URL(download);
	   		   HttpURLConnection con = (HttpURLConnection)url.openConnection();
	   		   con.setDoInput(true);
	   		   con.connect();
	   		   // The whole image is decoded in memory at full size with no sampling, which is why
	   		   // OutOfMemoryError is caught below.
	   		   bm =	BitmapFactory.decodeStream(con.getInputStream());
	   	   }
	   	   catch (IOException e)
	   	   {
 		   	   e.printStackTrace();
	   	   }
	   	   catch (OutOfMemoryError emem)
	   	   {
	   		   Log.e("Preview Error", download);
	   	   }
	   }
       return bm;
   }
   
   public final String getId()
   {
	   return id;
   }

   /**
    * Missing string keys become "" and a missing timestamp becomes 0, but getBoolean throws when
    * "po" is absent or is not a boolean. The catch then leaves poFlag, ref and legacyId with their
    * previous values, while the fields above have already been updated.
    */
   public void fromJson(JSONObject json)
   {   
	   try
	   {
		   id =			json.optString("id", "");
		   name =		json.optString("name", "");
		   loc =		json.optString("loc", "");
		   desc =		json.optString("desc", "");
		   preview =	json.optString("preview", "");
		   dl =			json.optString("dl", "");
		   timestamp =	json.optLong("timestamp");
		   owner =		json.optString("owner", "");
		   poFlag =		json.getBoolean("po");
		   ref =		json.optString("ref",  "");
		   legacyId =	json.optString("legacyid", "");
	   }
	   catch (Exception e)
	   {
	   }	   
   }
   
   /**
    * Does nothing unless loc is exactly "external". Each element of listPre must be an Asset,
    * because a non-Asset element throws ClassCastException at the cast.
    */
   public final void deleteFiles(Context context, ArrayList listPre, String targetId, String widgetId)
   {
	   if ("external".equals(loc))
	   {
		   for (int il = 0; il < listPre.size(); il++)
		   {
			   Asset a = (Asset)listPre.get(il);
			   // Each listed asset is found by its own ref inside the folder named
			   // targetId+widgetId.
			   File f = findAssetFile(context, targetId, widgetId, a.getRef());
			   if (f != null)
			   {
				   if (f.exists())
				   {
					   try
					   {
						   f.delete();
					   }
					   catch (Exception e)
					   {
					   }
				   }
			   }
		   }
		   // and the widget file
		   File wf = findFile(context, targetId, widgetId);
		   if (wf != null && wf.exists())
		   {
			   try
			   {
				   wf.delete();
			   }
			   catch (Exception e)
			   {				   
			   }
		   }
	   }
   }

   public final void setId(String i)
   {
	   id = i;
   }
   
   public final String getName()
   {
	   return name;
   }
	
   public final void setLoc(String l)
   {
	   loc = l;
   }

   public String getRef()
   {
	   return ref;
   }
   
   public final String getLoc()
   {
	   return loc;
   }

   public final String getLegacyId()
   {
	   return legacyId;
   }

   /**
    * Returns the same value as getLegacyId.
    */
   public final String getBaseName()
   {
	   return legacyId;
   }

   protected static File findFileByName(Context context, String targetId, String widgetId, String refId)
   {
	   return findAssetFile(context, targetId, widgetId, refId);
   }

   public void loadFromJson(JSONObject json)
   {
	   fromJson(json);
   }

   public final void setFromJSON(JSONObject json)
   {
	   fromJson(json);
   }

   /**
    * Both toJSON and toJson produce the same object, and subclasses that override toJson also
    * change what toJSON returns.
    */
   public final JSONObject toJSON()
   {
	   return toJson();
   }
   
   public JSONObject toJson()
   {
	   JSONObject json = new JSONObject();
	   try
	   {
		   // The (Object) casts select JSONObject.put(String, Object) for the string values.
		   json.put("id", (Object) id);
		   json.put("name", (Object) name);
		   json.put("loc", (Object) loc);
		   json.put("desc", (Object) desc);
		   json.put("preview", (Object) preview);
		   json.put("dl", (Object) dl);
		   json.put("owner", (Object) owner);
		   json.put("timestamp", timestamp);
		   json.put("po",  poFlag);
		   json.put("ref",  (Object) ref);
	       // The "legacyid" key is written only when it has a value, so an asset without a legacy
	       // id round-trips through fromJson back to "".
	       if (legacyId.length() > 0)
	       {
		       json.put("legacyid", (Object) legacyId);
	       }
	   }
	   catch (Exception e)
	   {
		   
	   }
	   
	   return json;
   }
   
}
