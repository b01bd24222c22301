/*
 * Per-message store that keeps Request, Result and Token objects together in one Vector, in
 * insertion order. The typed getters filter by runtime type and copy matches into a new array,
 * returning a shared zero-length array when nothing matches. Lookups return the first match or
 * null, and removals go by equals. getInstance builds a new pool on every call, so state is shared
 * only among holders of one instance, such as a single WSSContext in WSSHandler.
 */
package com.ibm.pvcws.wss.internal;

import com.ibm.pvcws.wss.internal.config.TokenConsumerConfig;

import java.util.Vector;

public class ObjectPool
{
  /**
   * Shared zero-length arrays returned whenever nothing matches, so callers get an empty array
   * rather than null, without a new allocation.
   */
  private static final Request[] emptyRequests = new Request[0];
  private static final Result[] emptyResults = new Result[0];
  private static final Token[] emptyTokens = new Token[0];

  /**
   * All three kinds live mixed in this one vector and are told apart only by instanceof.
   */
  private final Vector _pool;

  /**
   * A constructor.
   * 
   */
  private ObjectPool()
  {
    super();

    _pool = new Vector();
  }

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
   * Not a singleton: every call returns a new, empty pool.
   */
  public static ObjectPool getInstance()
  {
    return new ObjectPool();
  }

  public void finalize()
  {
    _pool.removeAllElements();
  }

  /**
   * Makes two passes: the first counts matches to size the array exactly, and the second fills it
   * in pool order. For example, a pool of Token, Request, Result, Request gives an array of the
   * two Requests in that order.
   */
  public Request[] getRequests()
  {
    Request[] requests;
    Vector pool = _pool;
    int count = 0;
    int size = pool.size();

    if (size == 0)
    {
      requests = emptyRequests;
    }
    else
    {
      for (int i = 0; i < size; i++)
      {
        Object o = pool.elementAt(i);

        if (o instanceof Request)
        {
          count++;
        }
      }

      if (count == 0)
      {
        requests = emptyRequests;
      }
      else
      {
        int index = 0;
  
        requests = new Request[count];
        
        for (int i = 0; i < size; i++)
        {
          Object o = pool.elementAt(i);  
  
          if (o instanceof Request)
          {
            requests[index++] = (Request)o;
          }
        }
      }
    }

    return requests;
  }

  /**
   * Removes the first element equal to request and does nothing if there is none.
   */
  public void removeRequest(Request request)
  {
    _pool.removeElement(request);
  }

  public void removeRequest(Request[] requests)
  {
    for (int i = 0; i < requests.length; i++)
    {
      removeRequest(requests[i]);
    }
  }

  public void removeAllRequests()
  {
    Vector pool = _pool;

    // Walks from the end, so each removal shifts only elements already visited and none are
    // skipped.
    for (int i = pool.size() - 1; i >= 0; i--)
    {
      Object o = pool.elementAt(i);

      if (o instanceof Request)
      {
        pool.removeElement(o);
      }
    }
  }

  public void add(Request request)
  {
    _pool.addElement(request);
  }

  /**
   * Uses the same count-then-fill scheme as getRequests, filtered to Result.
   */
  public Result[] getResults()
  {
    Result[] results;
    Vector pool = _pool;
    int count = 0;
    int size = pool.size();

    if (size == 0)
    {
      results = emptyResults;
    }
    else
    {
      for (int i = 0; i < size; i++)
      {
        Object o = pool.elementAt(i);

        if (o instanceof Result)
        {
          count++;
        }
      }

      if (count == 0)
      {
        results = emptyResults;
      }
      else
      {
        int index = 0;
  
        results = new Result[count];
        
        for (int i = 0; i < size; i++)
        {
          Object o = pool.elementAt(i);
  
          if (o instanceof Result)
          {
            results[index++] = (Result)o;
          }
        }
      }
    }

    return results;
  }

  public void removeResult(Result result)
  {
    _pool.removeElement(result);
  }

  public void removeResult(Result[] results)
  {
    for (int i = 0; i < results.length; i++)
    {
      removeResult(results[i]);
    }
  }

  public void removeAllResults()
  {
    Vector pool = _pool;

    for (int i = pool.size() - 1; i >= 0; i--)
    {
      Object o = pool.elementAt(i);

      if (o instanceof Result)
      {
        pool.removeElement(o);
      }
    }
  }

  public void add(Result result)
  {
    _pool.addElement(result);
  }

  /**
   * Uses the same count-then-fill scheme, filtered to Token.
   */
  public Token[] getTokens()
  {
    Token[] tokens;
    Vector pool = _pool;
    int count = 0;
    int size = pool.size();

    if (size == 0)
    {
      tokens = emptyTokens;
    }
    else
    {
      for (int i = 0; i < size; i++)
      {
        Object o = pool.elementAt(i);

        if (o instanceof Token)
        {
          count++;
        }
      }

      if (count == 0)
      {
        tokens = emptyTokens;
      }
      else
      {
        int index = 0;
  
        tokens = new Token[count];
        
        for (int i = 0; i < size; i++)
        {
          Object o = pool.elementAt(i);  
  
          if (o instanceof Token)
          {
            tokens[index++] = (Token)o;
          }
        }
      }
    }

    return tokens;
  }

  /**
   * Returns the first token in insertion order whose id equals tokenId. Tokens with a null id
   * never match, and a null tokenId matches nothing.
   */
  public Token getToken(String tokenId)
  {
    Token token;
    Vector pool = _pool;
    int size = pool.size();

    if (size > 0)
    {
      token = null;

      for (int i = 0; i < size; i++)
      {
        Object o = pool.elementAt(i);

        if (o instanceof Token)
        {
          Token t = (Token)o;
          String tid = t.getId();

          if ((tid != null) && (tid.equals(tokenId)))
          {
            token = t;
            break;
          }
        }
      }
    }
    else
    {
      token = null;
    }

    return token;
  }

  /**
   * Also requires the token's used consumer to equal csc. The test is csc.equals, so it relies on
   * csc's own equals.
   */
  public Token getToken(TokenConsumerConfig csc, String tokenId)
  {
    Token token;
    Vector pool = _pool;
    int size = pool.size();

    if (size > 0)
    {
      token = null;

      for (int i = 0; i < size; i++)
      {
        Object o = pool.elementAt(i);

        if (o instanceof Token)
        {
          Token t = (Token)o;
          String tid = t.getId();

          if ((tid != null) && 
              (tid.equals(tokenId)) && 
              (csc.equals(t.getUsedTokenConsumer())))
          {
            token = t;
            break;
          }
        }
      }
    }
    else
    {
      token = null;
    }

    return token;
  }

  /**
   * Keeps tokens whose id is non-null and differs from tid, so null-id tokens are dropped too. For
   * example, ids "a", "b" and null with tid "a" give ["b"]. A scratch array sized to the whole
   * pool is trimmed by arraycopy.
   */
  public Token[] getExceptTokens(String tid)
  {
    Token[] tokens;
    Vector pool = _pool;    
    int size = pool.size();

    if (size == 0)
    {
      tokens = emptyTokens;
    }
    else
    {
      int index = 0;
      Token[] oTokens = new Token[size];

      for (int i = 0; i < size; i++)
      {
        Object o = pool.elementAt(i);

        if (o instanceof Token)
        {
          String ti = ((Token)o).getId();

          if ((ti != null) && (!ti.equals(tid)))
          {
            oTokens[index++] = (Token)o;
          }
        }
      }

      if (index == 0)
      {
        tokens = emptyTokens;
      }
      else
      {
        tokens = new Token[index];        
        System.arraycopy(oTokens, 0, tokens, 0, index);
      }
    }

    return tokens;
  }

  /**
   * Returns the first token in pool order whose isProcessed is false, or null when every token has
   * been processed.
   */
  public Token getUnprocessedToken()
  {
    Token token;
    Vector pool = _pool;
    int size = pool.size();

    if (size > 0)
    {
      token = null;

      for (int i = 0; i < size; i++)
      {
        Object o = pool.elementAt(i);

        if (o instanceof Token)
        {
          Token t = (Token)o;

          if (!t.isProcessed())
          {
            token = t;
            break;
          }
        }
      }
    }
    else
    {
      token = null;
    }

    return token;
  }

  public void removeToken(Token token)
  {
    _pool.removeElement(token);
  }

  public void removeToken(Token[] tokens)
  {
    for (int i = 0; i < tokens.length; i++)
    {
      removeToken(tokens[i]);
    }
  }

  /**
   * Uses the same reverse walk as removeAllRequests, limited to Token.
   */
  public void removeAllTokens()
  {
    Vector pool = _pool;

    for (int i = pool.size() - 1; i >= 0; i--)
    {
      Object o = pool.elementAt(i);

      if (o instanceof Token)
      {
        pool.removeElement(o);
      }
    }
  }

  public void add(Token token)
  {
    _pool.addElement(token);
  }
}
