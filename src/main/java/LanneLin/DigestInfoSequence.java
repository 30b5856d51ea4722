/*
 * DER sequence of three optional fields under context tags 160, 161 and 162: an algorithm
 * identifier, hash parameters and a label source. Each field starts from the defaults set in the
 * constructor. readContent replaces only the fields that are present, and encode leaves out the
 * algorithm and hash parameters while their OIDs hold the default.
 */
package LanneLin;

class DigestInfoSequence extends DerSequence
{

  AlgorithmId algorithm = new AlgorithmId();

  HashParameters parameters = new HashParameters();

  AlgorithmId labelSource = new AlgorithmId();

  public DigestInfoSequence() {
    this.tag = 48;
    this.algorithm.oid.value = "1.3.14.3.2.26";
    this.labelSource.oid.value = "1.2.840.113549.1.1.9";
    this.labelSource.params = new byte[] {4, 0};
  }

  @Override
  protected void reset()
  {
  }

  @Override
  protected int readContent(byte[] buffer, int index) {
    // Fields are checked in tag order, each at the index the previous read advanced to, so a field
    // that appears out of order is not read.
    if (peekTag(buffer, index) == 160) {
      DerElement tagged = new DerElement();
      tagged.setTag(160);
      index = tagged.read(buffer, index);
      this.algorithm = new AlgorithmId();
      this.algorithm.decode(tagged.content);
    }
    if (peekTag(buffer, index) == 161) {
      DerElement tagged = new DerElement();
      tagged.setTag(161);
      index = tagged.read(buffer, index);
      this.parameters = new HashParameters();
      this.parameters.decode(tagged.content);
    }
    if (peekTag(buffer, index) == 162) {
      DerElement tagged = new DerElement();
      tagged.setTag(162);
      index = tagged.read(buffer, index);
      this.labelSource = new AlgorithmId();
      this.labelSource.decode(tagged.content);
    }
    this.parsed = true;

    return index;
  }

  @Override
  public void encode(DerWriter baos)
    throws ComponentException
  {
    DerWriter baThis = new DerWriter();

    // A default is recognised by its OID string alone; the hash parameters are judged by their
    // hashAlgorithm OID.
    if (!this.algorithm.oid.value.equals("1.3.14.3.2.26")) {
      DerWriter baInner = new DerWriter();
      this.algorithm.encode(baInner);
      baInner.wrap(160);
      baThis.write(baInner.toByteArray());
    }
    if (!this.parameters.hashAlgorithm.oid.value.equals("1.3.14.3.2.26")) {
      DerWriter baInner = new DerWriter();
      this.parameters.encode(baInner);
      baInner.wrap(161);
      baThis.write(baInner.toByteArray());
    }
    // labelSource is always written, even when it holds its default.
    DerWriter baInner = new DerWriter();
    this.labelSource.encode(baInner);
    baInner.wrap(162);
    baThis.write(baInner.toByteArray());
    // The collected fields are wrapped in the sequence tag and appended to the caller's writer.
    baThis.wrap(this.tag);
    baos.write(baThis.toByteArray());
  }
}
