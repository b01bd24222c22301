/*
 * Adds WS-Security processing to the JAX-RPC handler chain. configure loads a configuration from
 * the handler's Hashtable, validates it and stores it in _configTable under a generated id.
 * request and response each call getConfig to find the configuration for one message, either by
 * that id or by loading and caching one keyed by service description and port. The context's role
 * picks the direction: a server consumes requests and generates responses, and a client generates
 * requests and consumes responses. Each message gets a component from the configuration's factory
 * and a new WSSContext built around a fresh ObjectPool and an empty Hashtable.
 */
package com.ibm.pvcws.wss;

import com.ibm.pvcws.jaxrpc.msg.Message;
import com.ibm.pvcws.jaxrpc.msg.MessageContext;
import com.ibm.pvcws.jaxrpc.msg.MessageHandler;
import com.ibm.pvcws.jaxrpc.rpc.SOAPException;
import com.ibm.pvcws.wss.internal.ObjectPool;
import com.ibm.pvcws.wss.internal.WSSConsumerComponent;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.WSSGeneratorComponent;
import com.ibm.pvcws.wss.internal.config.WSSConfig;
import com.ibm.pvcws.wss.internal.config.WSSConsumerConfig;
import com.ibm.pvcws.wss.internal.config.WSSGeneratorConfig;
import com.ibm.pvcws.wss.internal.confimpl.WCTMEWSSConfig;
import com.ibm.pvcws.wss.internal.context.WSSContext;
import com.ibm.pvcws.wss.internal.core.WSSConsumer;
import com.ibm.pvcws.wss.internal.core.WSSGenerator;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSFactory;
import com.ibm.pvcws.wss.internal.util.WSSUtils;

import java.util.Hashtable;

import javax.xml.rpc.JAXRPCException;

/**
 * This class is a JAX-RPC handler to enable WS-Security.
 * 
 * <p>
 * The whole WS-Security configuration is done by the handler configuration.
 * </p>
 * 
 */
public class WSSHandler implements MessageHandler
{
  /**
   * Passed to every Logger call and to the message lookup for the null-context errors, so log
   * lines name this handler.
   */
  private static final String clsName = WSSHandler.class.getName();

  /**
   * Joins service description and port into the cache key that getConfig builds, so "svc" and
   * "port1" give "svc/port1".
   */
  private static final String SEPARATOR = "/";
  /**
   * Shared by configure and getConfig and holding two kinds of key: ids generated by configure and
   * description/port keys built by getConfig. No code here removes entries, so a stored
   * configuration stays reachable for as long as the handler lives.
   */
  private Hashtable _configTable = new Hashtable();

  /**
   * An internal library method.
   * 
   * @return java.lang.String
   */
  static String copyright()
  {
    return "\n\n" 
      + "(C) Copyright Example Corp. 2003, 2005.\n\n";
  }

  /**
   * Configures this handler.
   * 
   * <p>
   * The configuration is given as an object of the Hashtable class. A
   * WS-Security configuration is loaded only if it contains non-empty values
   * for "com.ibm.pvcws.wss.config.ext" and "com.ibm.pvcws.wss.config.sdesc".
   * The values of "com.ibm.pvcws.wss.config.bnd",
   * "com.ibm.pvcws.wss.config.sport" and "com.ibm.pvcws.wss.isServer" are
   * used as well.
   * </p>
   * 
   * @param config
   *          An object of the Hashtable class containing configuration data
   *          needed for the handler configuration.
   * @return java.lang.Object
   *           The key to represent the configuration, or null if there's no
   *           valid configuration. 
   * @exception SOAPException
   *              Thrown if an invocation fails.
   * 
   * @see com.ibm.pvcws.jaxrpc.msg.MessageHandler#configure(java.lang.Object)
   * @see Hashtable
   */
  public Object configure(Object config) throws SOAPException
  {
    if (Logger.isEntryLogged())
    {
      StringBuffer buffer = new StringBuffer("> configure(");

      buffer.append("Object config[").append(config).append("])");
      Logger.log((byte) 3, clsName, buffer.toString());
    }

    String configId = null;

    // A config that is not a Hashtable, null included, loads nothing and leaves configId null.
    if ((config != null) && (config instanceof Hashtable))
    {
      Hashtable ht = (Hashtable)config;
      String ext = (String)ht.get("com.ibm.pvcws.wss.config.ext");
      String sdesc = 
        (String)ht.get("com.ibm.pvcws.wss.config.sdesc");

      // Both ext and sdesc must be non-empty, while bnd and sport may be null and are passed to
      // loadConfig unchanged.
      if (((ext != null) && (ext.length() > 0)) && 
          ((sdesc != null) && (sdesc.length() > 0)))
      {
        String bnd = (String)ht.get("com.ibm.pvcws.wss.config.bnd");
        String sport = 
          (String)ht.get("com.ibm.pvcws.wss.config.sport");
        boolean server = 
          WSSUtils.isTrue((String)ht.get("com.ibm.pvcws.wss.isServer"));

        try
        {
          WSSConfig wt = WCTMEWSSConfig.loadConfig(server, ext, bnd, sdesc, 
              sport);
  
          // A null result from loadConfig is not an error here: it is only logged at debug level,
          // and configure returns null.
          if (wt == null)
          {
            if (Logger.isDebugLogged())
            {
              Logger.log((byte) 4, clsName, "The WS-Security configuration is not found.");
            }
          }
          else
          {
            // Validation comes before storing, so a configuration that fails never enters
            // _configTable, and its WSSException is rewrapped below.
            wt.validate(null);
  
            // Each call gets a new id, so configuring twice with the same table stores two
            // separate entries.
            String wKey = WSSUtils.makeUniqueId("configId"); 

            _configTable.put(wKey, wt);
            configId = wKey;
  
            if (Logger.isDebugLogged())
            {
              StringBuffer buffer = new StringBuffer();

              buffer.append("The WS-Security configuration is stored with the key: ");
              buffer.append(wKey).append(".");
              Logger.log((byte) 4, clsName, buffer.toString());
            }
          }          
        }
        catch (WSSException e)
        {
          // Rethrows as an unchecked JAXRPCException and keeps both the message and the underlying
          // cause.
          throw new JAXRPCException(e.getMessage(), e.getCauseException());
        }
      }
    }


    if (Logger.isEntryLogged())
    {
      StringBuffer buffer = new StringBuffer("< configure(Object) returns Object[");

      buffer.append(configId).append("])");
      Logger.log((byte) 3, clsName, buffer.toString());
    }

    // getConfig finds this configuration only when the id is put in the message context properties
    // under "com.ibm.pvcws.wss.config.id". A null return means nothing was stored.
    return configId;
  }

  /**
   * Handles the request message.
   * 
   * @param context
   *          The message context containing the request message
   * @exception SOAPException
   *              Thrown if the invocation fails.
   * @see com.ibm.pvcws.jaxrpc.msg.MessageHandler#request(com.ibm.pvcws.jaxrpc.msg.MessageContext)
   */
  public void request(MessageContext context) throws SOAPException
  {
    if (Logger.isEntryLogged())
    {
      StringBuffer buffer = new StringBuffer("> request(");

      buffer.append("MessageContext context[").append(context).append("])");
      Logger.log((byte) 3, clsName, buffer.toString());
    }

    // A null context is rejected before any lookup, with message key "500" and the method name as
    // argument.
    if (context == null)
    {
      throw new WSSException(WSSMessages.getString(
          "500", 
          clsName + ".request"));
    }

    boolean server = context.isServer();
    // The role from the context decides which side loadConfig builds on a cache miss and which
    // half of the configuration is used below.
    WSSConfig wt = getConfig(server, context.getProperties());

    // With no configuration the request is only logged, and this handler leaves the message alone.
    if (wt == null)
    {
      Logger.log((byte) 2, clsName, 
          "No WS-Security configuration was found.");
    }
    else
    {
      //
      // Generates or process WS-Security data.
      //
      if (server)
      {
        //
        // The server consumes a message.
        //
        WSSConsumerConfig csc = wt.getConsumer();

        if (csc == null)
        {
          Logger.log((byte) 2, clsName, 
              "No WS-security configuration for request consumer was found.");
        }
        else
        {
          // Each request gets its own ObjectPool and usmid table, so nothing collected while
          // consuming this message is shared with any other message. The consumer receives only
          // the envelope and this context.
          WSSFactory factory = csc.getFactory();
          WSSConsumerComponent consumer = 
            factory.getConsumer(WSSConsumer.ALIAS);
          Message inMsg = context.getMessage();
          ObjectPool op = ObjectPool.getInstance();
          Hashtable usmid = new Hashtable();
          WSSContext wc = new WSSContext(context, factory, csc, op, usmid);

          consumer.invoke(inMsg.getEnvelope(), wc);
        }
      }
      else
      {
        //
        // The client generates a message.
        //
        WSSGeneratorConfig wsgc = wt.getGenerator();

        if (wsgc == null)
        {
          Logger.log((byte) 2, clsName, 
              "No WS-Security configuration for request generator was found.");
        }
        else
        {
          // This is the same per-message setup as the consumer branch, but with the generator
          // component and the generator configuration.
          WSSFactory factory = wsgc.getFactory();
          WSSGeneratorComponent generator = 
            factory.getGenerator(WSSGenerator.ALIAS);
          Message outMsg = context.getMessage();
          ObjectPool op = ObjectPool.getInstance();
          Hashtable usmid = new Hashtable();
          WSSContext wc = new WSSContext(context, factory, wsgc, op, usmid);

          generator.invoke(outMsg.getEnvelope(), wc);
        }
      }
    }

    if (Logger.isEntryLogged())
    {
      Logger.log((byte) 3, clsName, "< request(MessageContext)");
    }

  }

  /**
   * Handles the response message.
   * 
   * @param context
   *          The message context containing the response message
   * @exception SOAPException
   *              Thrown if the invocation fails.
   * @see com.ibm.pvcws.jaxrpc.msg.MessageHandler#response(com.ibm.pvcws.jaxrpc.msg.MessageContext)
   */
  public void response(MessageContext context) throws SOAPException
  {
    if (Logger.isEntryLogged())
    {
      StringBuffer buffer = new StringBuffer("> response(");

      buffer.append("MessageContext context[").append(context).append("])");
      Logger.log((byte) 3, clsName, buffer.toString());
    }

    // A null context is rejected the same way as in request, with "500" and this method's name.
    if (context == null)
    {
      throw new WSSException(WSSMessages.getString(
          "500", 
          clsName + ".response"));
    }

    boolean server = context.isServer();
    WSSConfig wt = getConfig(server, context.getProperties());

    // Unlike request, a missing configuration is not logged here, and the response is simply left
    // as it is.
    if (wt != null)
    {
      //
      // Generates or process WS-Security data.
      //
      if (server)
      {
        //
        // After the server consumes the input message, it generates a
        // response.
        //
        WSSGeneratorConfig wsgc = wt.getGenerator();

        // A configuration may define only the request side. In that case the server logs the gap
        // and sends the response without generating security data.
        if (wsgc == null)
        {
          Logger.log((byte) 2, clsName, 
              "WS-Security configuration found but no response generator configuration found.");
        }
        else
        {
          WSSFactory factory = wsgc.getFactory();
          WSSGeneratorComponent generator = 
            factory.getGenerator(WSSGenerator.ALIAS);
          Message inMsg = context.getMessage();
          ObjectPool op = ObjectPool.getInstance();
          Hashtable usmid = new Hashtable();
          // Another new pool is built, so tokens gathered while consuming the request do not carry
          // over through the pool to the generated response.
          WSSContext wc = new WSSContext(context, factory, wsgc, op, usmid);

          generator.invoke(inMsg.getEnvelope(), wc);
        }
      }
      else
      {
        //
        // At client side, the response message from the server is consumed.
        //
        WSSConsumerConfig csc = wt.getConsumer();

        if (csc == null)
        {
          Logger.log((byte) 2, clsName, 
              "WS-Security configuration found but no response consumer configuration found.");
        }
        else
        {
          WSSFactory factory = csc.getFactory();
          WSSConsumerComponent consumer = 
            factory.getConsumer(WSSConsumer.ALIAS);
          Message outMsg = context.getMessage();
          ObjectPool op = ObjectPool.getInstance();
          Hashtable usmid = new Hashtable();
          // The client consumes the server's response with a fresh pool and context, independent
          // of the one used to generate its request.
          WSSContext wc = new WSSContext(context, factory, csc, op, usmid);

          consumer.invoke(outMsg.getEnvelope(), wc);
        }
      }
    }

    if (Logger.isEntryLogged())
    {
      Logger.log((byte) 3, clsName, "< response(MessageContext)");
    }
  }

  /**
   * Resolves the configuration for one message. An explicit id from configure takes priority;
   * otherwise the configuration is loaded by description and port and cached. The result is null
   * when no id is given and ext or sdesc is missing or empty.
   */
  private WSSConfig getConfig(boolean isServer, Hashtable props) 
    throws WSSException
  {
    if (Logger.isEntryLogged())
    {
      StringBuffer buffer = new StringBuffer("> getConfig(");

      buffer.append("boolean server[").append(isServer).append("], ");
      buffer.append("Hashtable props[").append(props).append("])");
      Logger.log((byte) 3, clsName, buffer.toString());
    }

    WSSConfig wc = null;
    Object key = 
      props.get("com.ibm.pvcws.wss.config.id");

    // With no id, the method falls back to the same non-empty ext/sdesc rule that configure
    // applies.
    if (key == null)
    {
      String ext = (String)props.get("com.ibm.pvcws.wss.config.ext");
      String sdesc = 
        (String)props.get("com.ibm.pvcws.wss.config.sdesc");

      if (((ext != null) && (ext.length() > 0)) && 
          ((sdesc != null) && (sdesc.length() > 0)))
      {
        String sport = 
          (String)props.get("com.ibm.pvcws.wss.config.sport");
        StringBuffer buffer = new StringBuffer();
  
        // A missing sport is appended as "null", so "svc" without a port gives key "svc/null". The
        // key leaves out ext, bnd and the role, so the first configuration loaded for a
        // description/port pair serves every later message with that pair.
        buffer.append(sdesc).append(SEPARATOR).append(sport);
  
        String wKey = buffer.toString();
  
        wc = (WSSConfig)_configTable.get(wKey);
  
        if (wc == null)
        {
          String bnd = 
            (String)props.get("com.ibm.pvcws.wss.config.bnd");
          // loadConfig runs only on a cache miss. A null result is not cached, so the next message
          // with the same key tries to load again.
          wc = WCTMEWSSConfig.loadConfig(isServer, ext, bnd, sdesc, sport);
  
          if (wc == null)
          {
            if (Logger.isDebugLogged())
            {
              Logger.log((byte) 4, clsName, "The WS-Security configuration is not found.");
            }
          }
          else
          {
            // A validation failure propagates as WSSException out of request or response, and
            // nothing is cached.
            wc.validate(null);
    
            _configTable.put(wKey, wc);
    
            if (Logger.isDebugLogged())
            {
              StringBuffer buff = new StringBuffer();

              buff.append("The WS-Security configuration is stored with the key: ");
              buff.append(wKey).append(".");
              Logger.log((byte) 4, clsName, buff.toString());
            }
          }
        }
      }
    }
    else
    {
      // An id that is present but unknown is an error, reported with message key "501" and the id,
      // whereas the fallback path just returns null.
      wc = (WSSConfig)_configTable.get(key);

      if (wc == null)
      {
        throw new WSSException(WSSMessages.getString(
            "501", key));
      }
    }

    if (Logger.isEntryLogged())
    {
      StringBuffer buffer = new StringBuffer("< getConfig(boolean, Hashtable) returns WSSConfig[");

      buffer.append(wc).append("]");
      Logger.log((byte) 3, clsName, buffer.toString());
    }

    return wc;
  }
}
