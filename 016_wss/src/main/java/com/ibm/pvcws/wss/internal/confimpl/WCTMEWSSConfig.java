package com.ibm.pvcws.wss.internal.confimpl;

import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.config.WSSConfig;
import com.ibm.pvcws.wss.internal.config.WSSConsumerConfig;
import com.ibm.pvcws.wss.internal.config.WSSGeneratorConfig;
import com.ibm.pvcws.wss.internal.util.Logger;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * The WS-Security configuration of one service port, loaded from its extension and binding
 * documents.
 */
public class WCTMEWSSConfig implements WSSConfig {

  private static final String clsName = WCTMEWSSConfig.class.getName();

  private final PrivateGeneratorConfig _gconfig;
  private final PrivateConsumerConfig _cconfig;

  private WCTMEWSSConfig(PrivateGeneratorConfig gconfig, PrivateConsumerConfig cconfig) {
    _gconfig = gconfig;
    _cconfig = cconfig;
  }

  /**
   * Loads the configuration for the service sdesc and the port sport. The extension document ext
   * and the binding document bnd (optional) are named by a URL or a file path, and both are read
   * by one client or server configuration handler, the extension first.
   *
   * @return the configuration, or null if the documents hold none for sdesc and sport
   */
  public static WSSConfig loadConfig(boolean isServer, String ext, String bnd, String sdesc, 
                                     String sport) throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buffer = new StringBuffer("> loadConfig(");
      buffer.append(isServer).append(", ").append(ext).append(", ").append(bnd).append(", ");
      buffer.append(sdesc).append(", ").append(sport).append(")");
      Logger.log((byte) 3, clsName, buffer.toString());
    }

    // Both handlers hand the nonce manager to the configurations they build: start it first (only
    // the first call counts): 1000 cached nonces, rotated every 300 seconds, nonces of 64 bytes.
    NonceManagerFactory.init(true, 1000, 300, 64);
    WCTMEWSSConfigHandler handler = isServer ? (WCTMEWSSConfigHandler) new WSSServerConfigHandler() 
                                             : new WSSClientConfigHandler();
    handler._sdesc = sdesc;
    handler._sport = sport;
    try {
      SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
      handler._binding = false;
      handler._xml = ext;
      parser.parse(ext, handler);
      if ((bnd != null) && (bnd.length() > 0)) {
        handler._binding = true;
        handler._xml = bnd;
        parser.reset();
        parser.parse(bnd, handler);
      }
    } catch (SAXException e) {
      throw new WSSException(e.getMessage(), e);
    } catch (IOException e) {
      throw new WSSException(e.getMessage(), e);
    } catch (ParserConfigurationException e) {
      throw new WSSException(e.getMessage(), e);
    }

    WSSConfig config = null;
    if ((handler._gconfig != null) || (handler._cconfig != null)) {
      config = new WCTMEWSSConfig(handler._gconfig, handler._cconfig);
    }

    if (Logger.isEntryLogged()) {
      StringBuffer buffer = new StringBuffer("< loadConfig returns WSSConfig[");
      buffer.append(config).append("]");
      Logger.log((byte) 3, clsName, buffer.toString());
    }
    return config;
  }

  public WSSGeneratorConfig getGenerator() {
    return _gconfig;
  }

  public WSSConsumerConfig getConsumer() {
    return _cconfig;
  }

  /**
   * Validates both sides; each checks itself against the constants of its own factory.
   */
  public void validate(WSSConstants constants) throws WSSException {
    if (_gconfig != null) {
      _gconfig.validate(constants);
    }
    if (_cconfig != null) {
      _cconfig.validate(constants);
    }
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer(getClass().getName());
    buffer.append(" [generator=<").append(_gconfig).append(">, ");
    buffer.append("consumer=<").append(_cconfig).append(">]");
    return buffer.toString();
  }
}
