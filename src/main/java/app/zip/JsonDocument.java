/*
 * Wraps a parsed org.json tree and reads values from it by dotted paths such as "a.b[2].c".
 * resolvePath rewrites the path so each array index becomes its own segment. resolveNode then
 * walks the tree one segment at a time and recurses on the rest. The public readers swallow lookup
 * failures and return 0, an empty string or an empty document, while bad JSON at construction
 * throws AppException.
 */
package app.zip;

import android.text.TextUtils;

import app.loader.AppException;
import app.errors.ErrorMessages;
import app.errors.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonDocument
{
	/**
	 * Holds a JSONArray or a JSONObject after construction; select can also set it to any resolved
	 * value, such as a string or number.
	 */
	private Object root;

	private Object resolvePath(String path)
	{
		// separar os campos por ponto
		String index = path.replaceAll("]\\[", "].[");

		List<String> partes = new ArrayList<String>();
		String[] campos = index.split("\\.");
		for (String s : campos)
		{
			if (s.contains("[") && !s.startsWith("["))
			{
				s = s.replace("[", ".[");
			}
			partes.add(s);
		}
		index = TextUtils.join(".", partes);

		return this.resolveNode(index, this.getRoot());
	}

	private Object resolveNode(String index, Object obj)
	{
		List<String> campos = new ArrayList<String>(Arrays.asList(index.split("\\.")));

		// A node counts as an array only if its text reparses as a JSONArray; any failure,
		// including a null node, leaves it treated as an object.
		boolean isArray = false;
		try
		{
			new JSONArray(obj.toString());
			isArray = true;
		}
		catch (Exception ex)
		{
			/* trata null, exceção no arraybuilder */
		}
		try
		{
			if (isArray)
			{
				JSONArray jsonArray = new JSONArray(obj.toString());
				// The index is read from between the brackets of the current segment, so for
				// "a.[1]" the array step uses position 1.
				int position = Integer.parseInt(ErrorMessages.substringBetween(campos.get(0), "[", "]"));
				if (campos.size() == 1)
				{
					return jsonArray.get(position);
				}
				obj = jsonArray.get(position);
			}
			else
			{
				JSONObject json = new JSONObject(obj.toString());
				if (campos.size() == 1)
				{
					return json.get(campos.get(0));
				}
				obj = json.get(campos.get(0));
			}
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
			throw new AppException(e.getMessage(), e.getStackTrace());
		}

		// The used segment is dropped and the rest is rejoined; each step reparses the next node
		// from its toString text.
		campos.remove(0);

		return this.resolveNode(TextUtils.join(".", campos), obj);
	}

	private Object getRoot()
	{
		return root;
	}

	private void setRoot(Object root)
	{
		this.root = root;
	}

	public JsonDocument(String json)
	{
		try
		{
			this.setRoot(json.startsWith("[") ? new JSONArray(json) : new JSONObject(json));
		}
		catch (Exception e)
		{
			throw new AppException(e.getMessage(), e.getStackTrace());
		}
	}

	public JsonDocument(File file)
	{
		this(new String(FileUtils.readBytes(file)));
	}

	public int getLength()
	{
		return getLengthAt(null);
	}

	public int getLengthAt(String path)
	{
		int result = 0;
		try
		{
			// A null or empty path measures the root itself; a non-array value or a failed lookup
			// gives 0.
			Object resolved = path == null || path.length() == 0 ? this.getRoot() : this.resolvePath(path);
			if (resolved instanceof JSONArray)
			{
				result = ((JSONArray) resolved).length();
			}
		}
		catch (Exception ex)
		{
			// pass
		}
		return result;
	}

	public String getString(String path)
	{
		String result = "";
		try
		{
			result = this.resolvePath(path).toString();
		}
		catch (Exception ex)
		{
			// pass
		}
		return result;
	}

	public JsonDocument select(String path)
	{
		// The "{}" root is replaced only on success, so a failed path yields an empty object
		// document instead of an exception.
		JsonDocument result = new JsonDocument("{}");
		try
		{
			result.setRoot(this.resolvePath(path));
		}
		catch (Exception ex)
		{
			// pass
		}
		return result;
	}
}
