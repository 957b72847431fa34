/*
 * Sets up per-challenge cryptographic state for an authentication exchange: the constructor
 * decodes the user and session salts from the challenge, then runs a Diffie-Hellman key agreement
 * with the server's parameters and public key. The agreement yields this side's encoded public
 * key, available through getPublicKey, and a shared secret that seeds the encryptor. All of this
 * happens during construction, so subclasses can use the salts, authHash and encryptor as soon as
 * their own constructors run.
 */
package com.melmetra.login.auth.xpro;

import com.melmetra.login.auth.Credential;
import com.melmetra.login.rest.xpro.AuthenticationChallengeResponse;
import com.melmetra.xpro.session.AuthHash;
import com.melmetra.xpro.session.DefaultEncryptor;
import com.melmetra.xpro.session.Encoder;
import com.melmetra.xpro.session.Encryptor;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;
import javax.crypto.spec.DHParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AuthenticationHandler {

  private static final Logger logger = LoggerFactory.getLogger("com.melmetra.xpro.client.auth.AuthenticationHandler");

  protected final AuthHash authHash = new AuthHash();

  protected final byte[] userSalt;
  protected final byte[] sessionSalt;
  private String publicKey;
  private Encryptor encryptor;

  protected AuthenticationHandler(AuthenticationChallengeResponse challenge) throws NoSuchAlgorithmException, GeneralSecurityException {
    userSalt = Encoder.decode(challenge.getUserSalt());
    sessionSalt = Encoder.decode(challenge.getSessionSalt());
    logger.debug("Received authentication challenge: " + challenge.getLoginId());
    initKeyAgreement(challenge.getKeyAgreementParams());
  }

  /**
   * Expects params as p, g and the private value length l as decimal strings, then the peer's
   * encoded X.509 public key; fewer than four entries raise ArrayIndexOutOfBoundsException and
   * malformed numbers NumberFormatException.
   */
  private void initKeyAgreement(String[] params) throws GeneralSecurityException, NoSuchAlgorithmException {
    logger.debug("init key agreement");
    BigInteger p = new BigInteger(params[0]);
    BigInteger g = new BigInteger(params[1]);
    int l = Integer.parseInt(params[2]);

    KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH");
    kpg.initialize(new DHParameterSpec(p, g, l));
    KeyPair kp = kpg.generateKeyPair();
    // The encoded public half lets the other party compute the same shared secret.
    publicKey = Encoder.encode(kp.getPublic().getEncoded());
    
    KeyAgreement ka = javax.crypto.KeyAgreement.getInstance("DH");
    ka.init(kp.getPrivate());

    KeyFactory kf = KeyFactory.getInstance("DH");
    PublicKey pk = kf.generatePublic(new X509EncodedKeySpec(Encoder.decode(params[3])));
    ka.doPhase(pk, true);

    byte[] secret = ka.generateSecret();
    encryptor = new DefaultEncryptor(secret);
  }

  public abstract Credential getSecureLoginCredential(Credential clearCredential);

  public String getPublicKey() {
    return publicKey;
  }

  public Encryptor getEncryptor() {
    return encryptor;
  }
}
