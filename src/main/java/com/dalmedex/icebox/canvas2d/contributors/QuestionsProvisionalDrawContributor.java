package com.dalmedex.icebox.canvas2d.contributors;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Vector;

import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DEntityProxyNode;
import net.lanmerex.icebox.canvas2d.Ice2DGVTQuestionNode;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.canvas2d.Render2DInterface;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.questions.Question;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.dalmedex.icebox.utilities.Path;

/**
 * Draws one question icon per distinct question found on the entity and all of its descendants.
 */
public class QuestionsProvisionalDrawContributor extends Base2DProvisionalDrawContributor {

    /**
     * Stays null until a creation on a non-proxy container. Nodes added to proxy containers are
     * never tracked here.
     */
    private Collection<Ice2DGVTQuestionNode> questionNodes;

    /**
     * the svg
     */
    private IceGVTObject questionGVT;

    /**
     * Null unless the container is an Ice2DRootNode whose current renderer is a Render2D; callers
     * then skip listener handling.
     */
    private static Render2D getRender2DFromContainer(Ice2DContainer parentContainer) {
        Render2D rv = null;
        if (parentContainer instanceof Ice2DRootNode) {
            Render2DInterface render = ((Ice2DRootNode) parentContainer).getCurrentRenderer();
            if (render instanceof Render2D) {
                rv = (Render2D) render;
            }
        }
        return rv;
    }

    /**
     * So say we have a window with 2 parts and it has question1 (parts of window(fixed), parts of door(moveable)).
     * There'd be 2 question objects, 1 int the window with questions on parts of window, and then one in the
     * door with the same question on the moveable parts. They are the same question, just not collapsed.
     * So what we do is collapse them into one for drawing.
     *
     * @param questions the collected questions, collapsed in place
     */
    private void collapseQuestionNodes(Collection<Question> questions) {
        if (questions == null) {
            return;
        }
        if (questions.size() < 1) {
            return;
        }
        // Example: A and A2 are equal, B is distinct. A collects the entities of both A and A2,
        // including its own, and the result holds A and B. Equality decides the grouping.
        Collection<Question> processedQuestions = new LinkedList<Question>();
        Collection<Question> removedQuestions = new LinkedList<Question>();
        for (Question question : questions) {
            if (processedQuestions.contains(question)) {
                continue;
            }
            // A question already merged into an earlier equal one is skipped.
            if (removedQuestions.contains(question)) {
                continue;
            }
            // find entities with the same questions
            Collection<EntityObject> entities = new LinkedList<EntityObject>();
            for (Question questionTarget : questions) {
                if (question.equals(questionTarget)) {
                    // same question, add entities to to be added list and to be removed list
                    entities.addAll(questionTarget.getEntities());
                    removedQuestions.add(questionTarget);
                }
            }
            question.addAll(entities);
            processedQuestions.add(question);
        }
        // removeAll drops every equal copy, including the kept ones; addAll then puts back one
        // question per group, at the end of the collection.
        questions.removeAll(removedQuestions);
        questions.addAll(processedQuestions);
    }

    /**
     * Depth-first over the child tree. Entities that are not TransformableEntity add nothing
     * themselves, but their children are still searched.
     */
    protected void collectQuestionsForDraw(IceEntity drawPassEntity, Collection<Question> quests) {
        if (drawPassEntity instanceof TransformableEntity) {
            ((TransformableEntity) drawPassEntity).collectTheseQuestionsForDrawPublic(quests);
        }
        for (IceEntity ent : NodeAspectUtilities.getChildren(drawPassEntity)) {
            collectQuestionsForDraw(ent, quests);
        }
    }

    @Override
    protected void createContribution(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer, SolutionSetting activeSetting) {
        Collection<Question> questions = new Vector<Question>();
        // this needs to be recursive so we get the children of the entity to look for questions...
        collectQuestionsForDraw(drawPassEntity, questions);

        if (questions == null) {
            return;
        }
        if (questions.size() < 1) {
            return;
        }
        collapseQuestionNodes(questions);

        // Proxy containers never create the collection; an entity drawn only into proxies keeps
        // contributionExists false.
        if ( questionNodes == null && !( parentContainer instanceof Ice2DEntityProxyNode) ) {
            questionNodes = new Vector<Ice2DGVTQuestionNode>();
        }
        if (questionGVT == null) {
            // new File("").toURI() is the current working directory, so the icon path is resolved
            // from there.
            questionGVT = new IceGVTObject(new File("").toURI() + Path.SVG_ICE_ICONS + "Question.svg");
        }
        for (Question question : questions) {
            // Identity matrix: the icon gets no transform of its own on top of the entity's
            // warning matrix.
            Matrix4f matrix = new Matrix4f();
            matrix.setIdentity();
            Ice2DGVTQuestionNode node = new Ice2DGVTQuestionNode("Unconfirmed Changes", (TransformableEntity) drawPassEntity,
                ((TransformableEntity) drawPassEntity).getFlattenedDrawingMatrixForWarningPublic(), matrix, questionGVT, question);

            parentContainer.add(node);

            // Do not add proxies to new questions, they are recreated on tree-fix
            if ( !( parentContainer instanceof Ice2DEntityProxyNode) ) {
                // Proxy nodes go into the container but not into questionNodes, so
                // detachContribution never removes them.
                questionNodes.add(node);
            }
            // also set the drawing listener so we can track zoom state for the
            // pseudo scaling... ;)
            Render2D render = getRender2DFromContainer(parentContainer);
            if (render != null) {
                render.addEventListener(node);
            }
        }
    }

    /**
     * Overrides as proxies are re-created after tree changes/fixes
     */
    @Override
    protected boolean shouldRecreateContribution(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer,
                                                 SolutionSetting activeSetting) {
        // Proxy containers are rebuilt after tree fixes, so contributions on them are not
        // recreated here.
        return !( parentContainer instanceof Ice2DEntityProxyNode);
    }

    @Override
    protected boolean contributionExists(IceEntity drawPassEntity) {
        // A detached but non-null collection, even if empty, still counts as existing; only
        // destroyContribution nulls it.
        return questionNodes != null;
    }

    @Override
    protected boolean isContributionEnabled(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer, SolutionSetting activeSetting) {
        // Requires both the global question toggle and the entity's own flag.
        return IceBoxMainPanel.questionState && ((TransformableEntity) drawPassEntity).willDrawQuestionsPublic();
    }

    @Override
    protected void destroyContribution(IceEntity drawPassEntity) {
        detachContribution(drawPassEntity);
        // Nulled so the next pass sees no contribution and creates it again.
        questionNodes = null;

    }

    @Override
    public void detachContribution(IceEntity drawPassEntity) {
        super.detachContribution(drawPassEntity);
        // now remove all the nodes from their respective parent container
        for (Ice2DGVTQuestionNode questionNode : questionNodes) {
            // get its rendering root
            Ice2DContainer root = questionNode.getRootNode();
            // If the node is an entity proxy node, the little icons do not exist
            if ( root instanceof Ice2DEntityProxyNode ) {
                // Nodes whose root is a proxy are skipped and stay in place.
                continue;
            }
            // kill the listener
            Render2D render = getRender2DFromContainer(root);
            if (render != null) {
                render.removeEventListener(questionNode);
            }
            // and kill off the node from the root
            root.removeNode(questionNode);
        }
        // Cleared but kept non-null, so the contribution still counts as existing after a plain
        // detach.
        questionNodes.clear();
    }

}
