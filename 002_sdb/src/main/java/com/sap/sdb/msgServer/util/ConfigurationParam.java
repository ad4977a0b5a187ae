package com.sap.sdb.msgServer.util;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Values of an XML configuration file, looked up by tag name. A value given in the override
 * table under the tag name wins over the file. Missing numbers read as -1.
 */
public class ConfigurationParam {

  protected Document myConfigFile;

  private Hashtable myOverrides;

  public ConfigurationParam(String configFileName, Hashtable overrides)
          throws IOException, ParserConfigurationException, SAXException {
    myOverrides = (overrides == null) ? new Hashtable() : overrides;
    myConfigFile = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(configFileName));
  }

  public String getStringByTagName(String tagName) {
    Object value = myOverrides.get(tagName);
    if (value != null) {
      return value.toString();
    }
    String text = getNodeListValue(myConfigFile.getElementsByTagName(tagName), 0);
    return (text == null) ? null : text.trim();
  }

  public int getIntByTagName(String tagName) {
    return (int) getLongByTagName(tagName);
  }

  public long getLongByTagName(String tagName) {
    String value = getStringByTagName(tagName);
    return (value == null || value.length() == 0) ? -1 : Long.parseLong(value);
  }

  /**
   * Text of the element at index, or null if there is none or it is empty.
   */
  protected String getNodeListValue(NodeList nodes, int index) {
    if (index >= 0 && index < nodes.getLength()) {
      NodeList childList = nodes.item(index).getChildNodes();
      if (childList.getLength() > 0) {
        return childList.item(0).getNodeValue();
      }
    }
    return null;
  }
}
