/*
 * Parses an XML string once and answers XPath queries on it as trimmed strings, caching each
 * answer by its expression text. The constructor flag chooses the mode: when the flag is set, a
 * DOM Document is built and queried through compiled expressions. Otherwise XPath itself parses
 * the input, and later queries run from the root element it returns. countNodes, evaluateBoolean
 * and evaluateInt convert the result of evaluate. close drops the XPath and the root element, so a
 * later evaluate that misses the cache ends in AppException.
 */
package app.zip;

import app.loader.AppException;

import java.io.FileReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XmlQuery
{
	/**
	 * Sets defaults only; the public constructor sets the namespace flag before parse, and that
	 * order matters because parse reads the flag.
	 */
	private XmlQuery()
	{
		setRootName("");
		setXPath(XPathFactory.newInstance().newXPath());
		setCacheEnabled(true);
		setCache(new HashMap<String, String>());
	}

	/**
	 * Keyed by the exact expression text and never cleared, so it grows with each distinct query.
	 */
	private Map<String, String> cache;
	private Document document;
	private Element rootElement;
	private FileReader fileReader;
	private StringReader stringReader;
	private String xmlString;
	private XPath xpath;
	private boolean namespaceAware;
	private boolean cacheEnabled;

	private Map<String, String> getCache()
	{
		return cache;
	}

	private Document getDocument()
	{
		return document;
	}

	private Element getRootElement()
	{
		return rootElement;
	}

	private FileReader getFileReader()
	{
		return fileReader;
	}

	private StringReader getStringReader()
	{
		return stringReader;
	}

	private String getXmlString()
	{
		return xmlString;
	}

	private XPath getXPath()
	{
		return xpath;
	}

	private boolean isCacheEnabled()
	{
		return cacheEnabled;
	}

	private boolean isNamespaceAware()
	{
		return namespaceAware;
	}

	private void parse(String xml)
	{
		try
		{
			if (this.isNamespaceAware())
			{
				StringReader reader = new StringReader(xml);
				InputSource source = new InputSource(reader);
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(false);
				this.setDocument(factory.newDocumentBuilder().parse(source));
				this.setRootName(this.getDocument().getDocumentElement().getTagName());
			}
			else
			{
				StringReader reader = new StringReader(xml);
				InputSource source = new InputSource(reader);
				Node node = (Node) this.getXPath().evaluate("/*", source, XPathConstants.NODE);
				this.setRootName(node.getNodeName());
				this.setRootElement((Element) node);
			}
			this.setXmlString(xml);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AppException(e.getMessage(), e.getStackTrace());
		}
	}

	private void setCache(Map<String, String> cache)
	{
		this.cache = cache;
	}

	private void setNamespaceAware(boolean namespaceAware)
	{
		this.namespaceAware = namespaceAware;
	}

	private void setRootName(String rootName)
	{
	}

	private void setDocument(Document document)
	{
		this.document = document;
	}

	private void setRootElement(Element rootElement)
	{
		this.rootElement = rootElement;
	}

	private void setFileReader(FileReader fileReader)
	{
		this.fileReader = fileReader;
	}

	private void setStringReader(StringReader stringReader)
	{
		this.stringReader = stringReader;
	}

	private void setXmlString(String xmlString)
	{
		this.xmlString = xmlString;
	}

	private void setXPath(XPath xpath)
	{
		this.xpath = xpath;
	}

	/**
	 * Each reader is closed and then nulled, and close errors are ignored, so calling close twice
	 * does nothing more.
	 */
	public void close()
	{
		if (this.getFileReader() != null)
		{
			try
			{
				this.getFileReader().close();
			}
			catch (Exception ex)
			{
				// fecha ou morre tentando
			}
			this.setFileReader(null);
		}
		if (this.getStringReader() != null)
		{
			try
			{
				this.getStringReader().close();
			}
			catch (Exception ex)
			{
				// fecha ou morre tentando
			}
			this.setStringReader(null);
		}
		this.setXPath(null);
		this.setRootElement(null);
		this.setRootName(null);
	}

	public int countNodes(String path)
	{
		// count() yields a whole number, which XPath's string form renders without a decimal
		// point, e.g. "3", so parseInt succeeds.
		return Integer.parseInt(this.evaluate("count(" + path + ")"));
	}

	/**
	 * Synchronized: one query may be read from two threads at once (ProgramDownloader's enrichment
	 * runs beside its caller), and neither the DOM, the XPath nor the cache is safe for that.
	 */
	public synchronized String evaluate(String path)
	{
		// tenta buscar do cache
		if (this.isCacheEnabled())
		{
			// A cache hit returns before any compilation, so hits work even after close.
			String cached = this.getCache().get(path);
			if (cached != null)
			{
				return cached;
			}
		}

		String result;

		try
		{
			if (this.isNamespaceAware())
			{
				XPathExpression expr = this.getXPath().compile(path);
				result = (String) expr.evaluate(this.getDocument(), XPathConstants.STRING);
			}
			else
			{
				result = this.getXPath().evaluate(path, this.getRootElement());
			}
		}
		catch (Exception e)
		{
			throw new AppException(e.getMessage(), e.getStackTrace());
		}

		// Trimming comes before caching, so cached and fresh answers match; an empty result is
		// cached as "" and counts as a hit, since only null means a miss.
		String value = result.trim();

		// adiciona no cache
		if (this.isCacheEnabled())
		{
			this.getCache().put(path, value);
		}

		return value;
	}

	public boolean evaluateBoolean(String path)
	{
		String value = this.evaluate(path).trim();
		// Only "1" or "true", in any case, give true; "yes" or an empty result give false.
		return value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true");
	}

	@Override
	protected void finalize()
	{
		try
		{
			// Failures in close are ignored so that super.finalize is still reached.
			this.close();
		}
		catch (Exception ex)
		{
			// pass
		}
		try
		{
			super.finalize();
		}
		catch (Throwable ex)
		{
			try
			{
				ex.printStackTrace();
			}
			catch (Exception ex2)
			{
				// pass
			}
		}
	}

	public int evaluateInt(String path)
	{
		String value = this.evaluate(path);
		int result = 0;
		try
		{
			// An unparsable result such as "3.5" or "" yields 0 instead of an exception.
			result = Integer.parseInt(value);
		}
		catch (Exception ex)
		{
			// pass
		}
		return result;
	}

	/**
	 * Returns this for chaining. Disabling stops both lookups and additions but keeps stored
	 * entries, which are used again if the cache is re-enabled.
	 */
	public XmlQuery setCacheEnabled(boolean cacheEnabled)
	{
		this.cacheEnabled = cacheEnabled;
		return this;
	}

	@Override
	public String toString()
	{
		return this.getXmlString() != null ? this.getXmlString() : super.toString();
	}

	public XmlQuery(String xml)
	{
		this(xml, false);
	}

	public XmlQuery(String xml, boolean namespaceAware)
	{
		this();
		this.setNamespaceAware(namespaceAware);
		this.parse(xml);
	}
}
