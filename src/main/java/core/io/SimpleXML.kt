/*
 * Evaluates XPath expressions against an XML string in one of two modes, set by
 * _XMLData.hasNamespace. With the flag, the text is parsed into a DOM Document and expressions run
 * on its document element. Without it, XPath selects the root element directly from the input. The
 * typed getters all go through evaluateString, which turns any failure into an empty string, so
 * they return defaults instead of throwing. getElements() wraps each item child as a new instance
 * that uses the element mode.
 */
package core.io

import core.CoreException

import java.io.StringReader

import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory

import org.w3c.dom.Document
import org.w3c.dom.Element
import org.xml.sax.InputSource

class SimpleXML {

    private val xpath = XPathFactory.newInstance().newXPath()
    private val source: String
    private var document: Document? = null
    private var element: Element? = null
    private var hasNamespace = false

    /**
     * Used for children built by getElements; source stays empty, so their toString() returns an
     * empty string.
     */
    constructor() {
        source = ""
        hasNamespace = false
    }

    constructor(xmlData: _XMLData) {
        source = xmlData.xml
        hasNamespace = xmlData.hasNamespace

        // Parse errors are rethrown as CoreException, so an instance built from _XMLData holds the
        // document or element its mode needs.
        try {
            val inputSource = InputSource(StringReader(source))

            when {
                hasNamespace -> {

                    document = DocumentBuilderFactory.newInstance().apply {
                        isNamespaceAware = false
                    }.newDocumentBuilder().parse(inputSource)

                    document!!.documentElement.tagName
                }
                else -> {
                    element = xpath.evaluate(
                        "/*",
                        inputSource, XPathConstants.NODE
                    ) as Element
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()

            throw CoreException(e.message, e.cause)
        }
    }

    override fun toString() = source

    fun evaluateString(expression: String) = try {
        (if (hasNamespace) {
            xpath.compile(expression)
                .evaluate(document!!.documentElement, XPathConstants.STRING) as String
        } else {
            xpath.evaluate(expression, element)
        }).trim()
    } catch (e: Exception) {
        ""
    }

    /**
     * Wraps the expression in XPath count(); a failed or non-integer result gives 0.
     */
    fun countNodes(expression: String) = evaluateString("count($expression)").toIntOrNull() ?: 0

    /**
     * Text that is not a whole number, such as 2.5, or an empty result gives 0.
     */
    fun evaluateInt(expression: String) = evaluateString(expression).toIntOrNull() ?: 0

    /**
     * True for 1 or for true in any letter case; anything else, including an empty result, is
     * false.
     */
    fun evaluateBoolean(expression: String) = evaluateString(expression).let { it == "1" || it.equals("true", true) }

    fun getElements(): List<SimpleXML> {
        val elementsCounted = countNodes("item")

        if (elementsCounted <= 0)
            return emptyList()

        val list = mutableListOf<SimpleXML>()

        // XPath positions start at 1, so item[1] through item[n] cover the counted nodes. A
        // position that cannot be read as an Element is skipped, so the list can be shorter than
        // the count.
        for (i in 1..elementsCounted) {

            val string = "item[$i]"

            val evaluateNode = try {
                (if (hasNamespace) xpath.compile(string).evaluate(document!!.documentElement, XPathConstants.NODE)
                else xpath.evaluate(string, element, XPathConstants.NODE)) as Element
            } catch (e: Exception) {
                null
            }

            evaluateNode?.let {

                list.add(SimpleXML().apply {
                    this.element = evaluateNode
                })
            }
        }

        return list
    }
}
