package blueprint.model;

import blueprint.doc.Model;
import blueprint.doc.Step;
import blueprint.scene.Item;
import blueprint.scene.bi.StepBox;
import blueprint.io.IdGenerator;

import java.util.ArrayList;
import java.util.List;

public class PageLayout {

	public PageLayout() {
	}

	/**
	 * Only the first step and its getNext chain are laid out. A model without steps yields no
	 * pages.
	 */
	public List paginate( Model model ) {
		if ( model.getSteps().isEmpty() ) {
			return new ArrayList();
		}
		Step step = (Step)model.getSteps().get( 0 );

		List<Page> pages = splitIntoPages( step );
		// Flattening runs before clamping so clamping sees items at their page coordinates.
		pages.forEach( this::flattenStepBoxes );
		pages.forEach( this::clampToPageWidth );
		return pages;
	}

	private void clampToPageWidth( Page p ) {
		p.scene.forEach( c -> {
			// Keeps x at most width - 10, e.g. 758 on a 768-wide page.
			if ( c.x.get() > p.scene.getWidth() - 10 ) {
				c.x.set( p.scene.getWidth() - 10 );
			}
		} );
	}

	// Move the children of every StepBox on a page directly onto the page's scene and drop the StepBoxes
	private void flattenStepBoxes( Page p ) {
		List stepBoxes = new ArrayList<>( p.scene.getChildren() );
		stepBoxes.removeIf( c -> !( c instanceof StepBox ) );

		// offset each child by its box's position and add it to the scene
		for ( StepBox sb : (List<StepBox>)stepBoxes ) {
			int xo = sb.getX();
			int yo = sb.getY();
			for ( Item i : sb ) {
				i.x.set( i.x.get() + xo );
				i.y.set( i.y.get() + yo );
				p.scene.addChild( i );
			}
		}
		p.scene.getChildren().removeAll( stepBoxes );
	}

	private List splitIntoPages( Step step ) {
		List<Page> pages = new ArrayList<>();
		int stepNumber = 1;

		while ( step != null ) {
			Page page = new Page( IdGenerator.next() );

			while ( true ) {
				List subModelPages = new ArrayList();
				// Submodels that are not callouts get their own pages, placed before this step's page
				for ( Model m : (List<Model>)step.getSubmodels() ) {
					if ( !m.isCallout() ) {
						subModelPages.addAll( paginate( m ) );
					}
				}

				if ( subModelPages.size() > 0 ) {
					if ( !page.isEmpty() ) {
						pages.add( page );
					}
					pages.addAll( subModelPages );
					page = new Page( IdGenerator.next() );
				}

				// An empty page always accepts its step, so each outer pass places at least one
				// step.
				if ( page.tryAddStep( step, stepNumber++ ) ) {
					step = step.getNext();
					if ( step == null ) {
						stepNumber--;
						pages.add( page );
						break;
					}

				} else {
					// The rejected step is retried on a fresh page and keeps its number.
					stepNumber--;
					pages.add( page );
					break;
				}
			}
		}
		return pages;

	}

}
