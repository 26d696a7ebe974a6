/*
 * Structure node whose settings come from a form definition, taken either directly or from another
 * JobContainer. Group ownership, child lookup by group name, the formula class name and formula
 * presence all come from that definition, and its path is empty.
 */
package com.renvaro.forms.structure;

public class JobContainer extends FormStructureBase {

  private FormDefinition session;

  /**
   * The copy shares the source's definition reference.
   */
  public JobContainer(JobContainer businessContainer) {
    super(businessContainer);

    this.session = businessContainer.session;
  }

  public JobContainer(FormDefinition session) {
    super(null);

    this.session = session;
  }

  public FormDefinition getSession() {
    return session;
  }

  /**
   * The empty path sets it apart from nested structure nodes.
   */
  @Override
  protected String getPath() {
    return "";
  }

  @Override
  public boolean isGroupOwned() {
    return session.isGroupOwned();
  }

  @Override
  public ItemLookup findChild(String name) {
    return this.session.findGroup(name);
  }

  @Override
  public String getFormulaClassName() {
    return session.getFormulaClassName();
  }

  @Override
  public boolean hasFormulae() {
    return session.hasFormula();
  }
}
