/*
 * Signs and verifies data with SHA1withDSA for the XML-DSig dsa-sha1 URI, converting between the
 * provider's DER signature encoding and a fixed 40-byte r-then-s form. sign checks the key and its
 * type, copies the requested slice of input, and signs it with a Signature from a static pool; it
 * returns decodeRSfromASN1 of the DER result. verify does the reverse: it rebuilds DER with
 * encodeRSinASN1 before calling Signature.verify. Each pooled Signature is initialised before use
 * and pushed back in a finally block.
 */
package com.ibm.pvcws.wss.internal.dsig;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.WSSKey;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Stack;

/**
 * SHA-1withDSA Signature handler
 */
public class SHA1withDSAHandler implements SignatureHandler {
    private static final String clsName = SHA1withDSAHandler.class.getName();

    public static final String ALGORITHM = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
    private static final String SIG_ALGO = "SHA1withDSA";

      /**
       * Shared across calls. initSign and initVerify reset whatever state a pooled instance was
       * left in, so any popped instance serves for either operation.
       */
      private static final Stack _pool = new Stack();
      private static Signature getSignature() throws NoSuchAlgorithmException {
              synchronized(_pool) {
                      if(!_pool.empty()) return (Signature)_pool.pop();
              }
              return Signature.getInstance(SIG_ALGO);
      }
      private static void releaseSignature(Signature sig) {
              _pool.push(sig);
      }

      static String copyright() { return "\n\n(C) Copyright IBM Corp. 2003, 2005.\n\n"; }

      public String getAlias() { return ALGORITHM; }
      public String getAlgorithm() { return ALGORITHM; }

      public void marshalParameter(Elem param, AlgorithmParameterSpec spec, Context ctx)
                  throws WSSException {
              // no parameters for SHA1withDSA
      }

      public AlgorithmParameterSpec unmarshalParameter(Elem param, Context ctx)
                  throws WSSException {
              // no parameters for SHA1withDSA
              return null;
      }

      public AlgorithmParameterSpec convertParameter(Context ctx) throws WSSException {
              // no parameters for SHA1withDSA
              return null;
      }

      public byte[] sign(WSSKey key, AlgorithmParameterSpec param, byte[] input, int offset, int length)
                  throws WSSException {
              Signature dsa = null;
              byte[] ret = null;

              // A null key fails with message 203 before any slice is copied or a Signature is
              // taken from the pool.
              if (key == null) {
                      String msg = WSSMessages.getString("203", clsName);
                      throw new WSSException(msg); 
              }

              // 1: DSA private key type
              if (key.getType() != 1) {
                      // Message 205 names this class, the type the key has and the type it needs.
                      String msg = WSSMessages.getString("205", new Object[] { clsName, WSSKey.toTypeString(key.getType()), WSSKey.toTypeString(1) });
                      throw new WSSException(msg);
              }

              byte[] data = input;

              // Signature.update(byte[]) reads the whole array, so the slice gets its own array
              // only when it does not already cover all of input. For example, offset 0 with
              // length equal to input.length passes input through unchanged.
              if (offset != 0 || input.length != length) {
                      data = new byte[length];
                      System.arraycopy(input, offset, data, 0, length);
              }

              try {
                      dsa = getSignature();
                      dsa.initSign((PrivateKey) key.getKey());
                      dsa.update(data);
                      ret = dsa.sign();
                      // The provider returns DER, but the caller gets the 40-byte r||s value
                      // instead.
                      return decodeRSfromASN1(ret);
              } catch (Exception e) {
                      String msg = WSSMessages.getString("201", clsName);
                      throw new WSSException(msg, e);
              } finally {
                      if (dsa != null) {
                              releaseSignature(dsa);
                      }
              }
      }

      public boolean verify(WSSKey key, AlgorithmParameterSpec param, byte[] input, int offset, int length, byte[] signature, int soffset, int slength)
                  throws WSSException {
              Signature dsa = null;

              // Message 204 marks a missing verification key, as 203 does for signing.
              if (key == null) {
                      String msg = WSSMessages.getString("204", clsName);
                      throw new WSSException(msg); 
              }

              // 2: DSA public key type
              if (key.getType() != 2) {
                      String msg = WSSMessages.getString("205", new Object[] { clsName, WSSKey.toTypeString(key.getType()), WSSKey.toTypeString(2) });
                      throw new WSSException(msg);
              }

              byte[] data = input;

              if (offset != 0 || input.length != length) {
                      data = new byte[length];
                      System.arraycopy(input, offset, data, 0, length);
              }

              byte[] sig = signature;

              // The signature slice is copied by the same rule as the data slice.
              if (soffset != 0 || signature.length != slength) {
                      sig = new byte[slength];
                      System.arraycopy(signature, soffset, sig, 0, slength);
              }

              try
              {
                      dsa = getSignature();
                      dsa.initVerify((PublicKey) key.getKey());
                      dsa.update(data);
                      // The incoming value is in the 40-byte r||s form, so it is rewrapped as DER
                      // before the provider checks it.
                      return dsa.verify(encodeRSinASN1(sig));
              } catch (Exception e) {
                      String msg = WSSMessages.getString("202", clsName);
                      throw new WSSException(msg, e);
              } finally {
                      if (dsa != null) {
                              releaseSignature(dsa);
                      }
              }
      }

      /**
       * Builds DER SEQUENCE { INTEGER r, INTEGER s } from r||s, where each half is a bytes long.
       * Leading zero bytes of each half are skipped, and a 0x00 is prepended when the first kept
       * byte has its top bit set so the INTEGER stays positive. Example: r starts with 0x8A and s
       * with 0x12, neither with leading zeros, giving b = 21, c = 20 and 47 output bytes, starting
       * 30 2D 02 15 00 and with 02 14 at index 25.
       */
      private static byte[] encodeRSinASN1(byte[] in){
              if(in.length !=40)
                      System.err.println("DEBUG: r and s: "+in.length+" Byte");
              int a = in.length/2;
              int i = 0;
              while(i<a-1 && in[i]==0) i++;
              int k = a;
              while(k<in.length-1 && in[k]==0) k++;
              // b and c are the encoded INTEGER lengths, and they count the sign byte added below.
              int b = (a-i)+(in[i]<0?1:0);
              int c = (in.length-k)+(in[k]<0?1:0);
              int length = b+c+6;
              byte [] out = new byte[length];

              // Single-byte lengths suffice here because each 20-byte half encodes to at most 21
              // bytes, so the content is at most 46 bytes.
              out[0]=0x30; 
              out[1]= (byte)(b+c+4);
              out[2]=0x02; 
              out[3]=(byte)b;   

              if(in[i]<0){
                      out[4]=0x00;
                      System.arraycopy(in,i,out,5,a-i); 
              }else{
                      System.arraycopy(in,i,out,4,a-i); 
              }

              out[4+b]=0x02;
              out[5+b] = (byte)c;

              if(in[k]<0){
                      out[6+b]=0x00;
                      System.arraycopy(in,k,out,7+b,(in.length-k)); 
              }else{
                      System.arraycopy(in,k,out,6+b,(in.length-k)); 
              }

              return out;
      }

      /**
       * Reverses the DER layout built by encodeRSinASN1: in[3] is r's length, r's bytes start at
       * index 4, and s's length byte sits just after s's 0x02 tag at 4+b. Each integer is fitted
       * into a 20-byte slot. Shorter ones are right-aligned after zero bytes; longer ones keep
       * only their last 20 bytes, which drops a leading 0x00 sign byte. Example: b = 21, c = 19
       * copies r from index 5 into out[0..20) and s from index 27 into out[21..40), leaving
       * out[20] zero.
       */
      private static byte[] decodeRSfromASN1(byte[] in){
              byte b = in[3]; 
              byte c = in[4+b+1]; 
              byte [] out = new byte[40];

              if(b<20){ 
                      for(int j=0;j<20-b;j++)
                              out[j]=0x00;
                      System.arraycopy(in,4,out,20-b,b); 
              }else{
                      System.arraycopy(in,(4+b)-20,out,0,20); 
              }

              if(c<20){ 
                      for(int j=0;j<20-c;j++)
                              out[20+j]=0x00;
                      System.arraycopy(in,4+b+2,out,40-c,c);      
              }else{
                      System.arraycopy(in,(4+b+2+c)-20,out,20,20);      
              }

              return out;
      }
  }
